// Stand-in for the AWS DynamoDB mapper: scans a row class's table through the client, applies the filter expression (conditions joined by "and", operators = <> < > <= >=) and fills rows.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamoDBMapper {
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*(<>|<=|>=|=|<|>)\\s*(:\\w+)");

    private final AmazonDynamoDBClient client;

    private DynamoDBMapper(AmazonDynamoDBClient client) {
        this.client = client;
    }

    public static Builder builder() {
        return new Builder();
    }

    public <T> PaginatedScanList<T> scan(Class<T> clazz, DynamoDBScanExpression expression) {
        String table = clazz.getAnnotation(DynamoDBTable.class).tableName();
        PaginatedScanList<T> rows = new PaginatedScanList<>();
        try {
            for (Map<String, AttributeValue> item : client.scan(new ScanRequest().withTableName(table)).getItems()) {
                if (!matches(item, expression))
                    continue;
                T row = clazz.getDeclaredConstructor().newInstance();
                for (Field field : clazz.getDeclaredFields()) {
                    DynamoDBAttribute attribute = field.getAnnotation(DynamoDBAttribute.class);
                    AttributeValue value = attribute == null ? null : item.get(attribute.attributeName());
                    if (value == null)
                        continue;
                    field.setAccessible(true);
                    // Only String and Integer fields are filled here: any field that is not a
                    // String gets Integer.valueOf of the number. The AWS mapper converts many more
                    // types.
                    field.set(row, field.getType() == String.class ? value.getS() : Integer.valueOf(value.getN()));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot fill " + clazz.getName(), e);
        }
        return rows;
    }

    private static boolean matches(Map<String, AttributeValue> item, DynamoDBScanExpression expression) {
        if (expression.getFilterExpression() == null)
            return true;
        // Only comparisons joined by AND are understood here, and anything else throws. Real
        // DynamoDB filter expressions also allow OR, NOT, BETWEEN, IN and functions such as
        // begins_with.
        for (String condition : expression.getFilterExpression().trim().split("(?i)\\s+and\\s+")) {
            Matcher m = CONDITION.matcher(condition.trim());
            if (!m.matches())
                throw new IllegalArgumentException("Invalid FilterExpression: " + condition);
            AttributeValue right = expression.getExpressionAttributeValues().get(m.group(3));
            if (right == null)
                throw new IllegalArgumentException("Value provided in ExpressionAttributeValues unused or missing: " + m.group(3));
            AttributeValue left = item.get(m.group(1));
            Integer c = null;
            if (left != null && left.getN() != null && right.getN() != null)
                c = new BigDecimal(left.getN()).compareTo(new BigDecimal(right.getN()));
            else if (left != null && left.getS() != null && right.getS() != null)
                c = left.getS().compareTo(right.getS());
            if (c == null)
                return false;
            boolean ok;
            switch (m.group(2)) {
                case "=": ok = c == 0; break;
                case "<>": ok = c != 0; break;
                case "<": ok = c < 0; break;
                case ">": ok = c > 0; break;
                case "<=": ok = c <= 0; break;
                default: ok = c >= 0; break;
            }
            if (!ok)
                return false;
        }
        return true;
    }

    public static class Builder {
        private AmazonDynamoDBClient client;

        public Builder dynamoDBClient(AmazonDynamoDBClient client) {
            this.client = client;
            return this;
        }

        public DynamoDBMapper build() {
            return new DynamoDBMapper(client);
        }
    }
}

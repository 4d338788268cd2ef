// Stand-in for the AWS DynamoDB mapper: a scan's filter expression and the values it names.
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.HashMap;
import java.util.Map;

public class DynamoDBScanExpression {
    private String filterExpression;
    /**
     * Empty by default here; the AWS mapper's getter gives null until values are set.
     */
    private Map<String, AttributeValue> values = new HashMap<>();

    public DynamoDBScanExpression withFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
        return this;
    }

    public DynamoDBScanExpression withExpressionAttributeValues(Map<String, AttributeValue> values) {
        this.values = values;
        return this;
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public Map<String, AttributeValue> getExpressionAttributeValues() {
        return values;
    }
}

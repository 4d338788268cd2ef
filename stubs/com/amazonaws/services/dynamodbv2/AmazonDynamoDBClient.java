// Stand-in for AWS DynamoDB: tables held in memory, read from the local JSON file named by the system property aws.stub.data ({"table": [{"attr": "text" or number, ...}, ...]}); none -> empty tables.
package com.amazonaws.services.dynamodbv2;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AmazonDynamoDBClient {
    private final Map<String, List<Map<String, AttributeValue>>> tables = new HashMap<>();

    public AmazonDynamoDBClient(CognitoCredentialsProvider provider) {
        String path = System.getProperty("aws.stub.data");
        if (path == null || !new File(path).isFile())
            return;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> names = data.keys(); names.hasNext(); ) {
                String name = names.next();
                JSONArray rows = data.getJSONArray(name);
                List<Map<String, AttributeValue>> table = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Map<String, AttributeValue> item = new HashMap<>();
                    for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = row.get(key);
                        item.put(key, value instanceof Number ? new AttributeValue().withN(value.toString())
                                : new AttributeValue().withS(value.toString()));
                    }
                    table.add(item);
                }
                tables.put(name, table);
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad table data in " + path, e);
        }
    }

    /**
     * Ignored here; the AWS client uses the region to choose its endpoint.
     */
    public void setRegion(Region region) {
    }

    public ScanResult scan(ScanRequest request) {
        // A table missing from the file gives an empty result here, where DynamoDB throws
        // ResourceNotFoundException. Settings on the request such as a limit are ignored, and
        // every row comes back in one result.
        List<Map<String, AttributeValue>> table = tables.get(request.getTableName());
        return new ScanResult(table == null ? new ArrayList<>() : new ArrayList<>(table));
    }
}

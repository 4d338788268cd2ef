// Stand-in for the AWS DynamoDB mapper: the rows of a scan (all in one page here).
package com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper;

import java.util.ArrayList;

public class PaginatedScanList<T> extends ArrayList<T> {
}

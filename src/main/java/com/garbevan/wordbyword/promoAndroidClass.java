/*
 * Holds one promo row as the DynamoDB mapper reads it: the mapper fills the private fields from
 * the attributes named in the annotations. The other game's name, image, icon image and link are
 * read through the getters; lang, priority and forPackage are mapped but have no getter here.
 */
package com.garbevan.wordbyword;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/** A row of the promo table: another game shown in the game screen, for one package and language. */
@DynamoDBTable(tableName = "promo_android")
public class promoAndroidClass {
    /**
     * The attribute names must match the table's columns exactly; a field whose attribute is
     * absent stays null or 0.
     */
    @DynamoDBAttribute(attributeName = "iconImage")
    private String iconImage;
    @DynamoDBAttribute(attributeName = "name")
    private String name;
    @DynamoDBAttribute(attributeName = "image")
    private String image;
    @DynamoDBAttribute(attributeName = "link")
    private String link;
    @DynamoDBAttribute(attributeName = "lang")
    private int lang;
    @DynamoDBAttribute(attributeName = "priority")
    private int priority;
    @DynamoDBAttribute(attributeName = "forPackage")
    private String forPackage;

    public String getIconImage() {
        return iconImage;
    }

    public String getname() {
        return name;
    }

    public String getimage() {
        return image;
    }

    public String getlink() {
        return link;
    }
}

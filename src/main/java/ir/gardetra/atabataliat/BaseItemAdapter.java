/*
 * Plain list-row record; the adapters read its fields directly, without accessors.
 */
package ir.gardetra.atabataliat;

public class BaseItemAdapter {
    int id;
    String name;
    byte itemType;
    String title;
    String contentdata;
    String link;
    String image;
    int haveSound;
    boolean haveChild;

}

/*
 * Plain holder for a city's name, id, latitude and longitude.
 */
package ir.gardetra.atabataliat;

public class cityItemAdapter {
    String name;
    int id;
    float lat;
    float lng;
}

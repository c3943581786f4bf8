package belvabex.he.remote868MHz.Model;

/**
 * A named place (point of interest) saved on the map.
 */
public class LocationOnMap {
    public String m_Name;
    public double m_Lat;
    public double m_Long;

    public LocationOnMap(String Name, double Latitude, double Longitude) {
        m_Name = Name;
        m_Lat = Latitude;
        m_Long = Longitude;
    }
}

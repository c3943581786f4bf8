package belvabex.he.remote868MHz.Model;

import android.util.Log;

import java.sql.Date;

/**
 * This holds a single pet location information from the base station display.
 * It labels the PetID this location belongs to.
 */
public class PetLocation {
    /**
     * Only the extended constructor sets this true, and only it fills altitude, speed, course,
     * tilt and ADC.
     */
    public boolean bIsVer2Location = false; // True when the location carries the extended fields (altitude, speed, course, tilt, battery).
    public int m_Petnumber = 0; // This identifies which Pet1-Pet9 is tracked here.
    public static final int MAX_PETS_CNT = 9;
    public static final int MIN_PET_ID = 1;
    public static final int MAX_PET_ID = MAX_PETS_CNT;
    public static final String TAG = PetLocation.class.getName();

    // Battery voltage to state of charge (percent) table, sorted by descending voltage.
    static double[][] dataSOC =  {{4.1, 100},{4.05, 98.7},{4, 95},{3.95, 89.52},{3.93, 87.5},{3.9, 84.9},{3.85, 79},{3.8, 71.8},{3.75,63.4},{3.7, 52.8},{3.68, 47.3},{3.65, 36.64},
                           {3.6, 18.6}, {3.55, 8.07}, {3.5, 4.81}, {3.45, 3}, {3.4, 1.92}, {3.35, 1.1}, {3.23, 0}};

    public long m_ID; // Unique id.
    public float m_Lat; // Latitude of the position.
    public float m_Long; // Longitude of the position.
    public long m_TimeStampMS; // Timestamp when the position happened.
    public Date m_Date;
    public byte m_FixQuality; // The fix quality information transmit from the base.
    public byte m_SatsVisible; // How many Satellites the base sees while position was taken

    public float m_Altitude_Meters;
    public float m_Speed_KMPH;
    public float m_Course; // North is 0, then 90 is for East, 180 is for South, 270 is for West
    // For Pet Movement, this will be 'Moving' or "Standing'
    // For Car Marker, this will be 'Driving' or 'Parked'
    public byte m_TiltStatus;

    /**
     * Holds 0-255 after masking; stays 0 for locations built without the extended fields.
     */
    public int m_ADCRawValue;

    public PetLocation() {

    }

    /**
     * Constructor for a location without the extended fields.
     */
    public PetLocation(int PetNumber, float Latitude, float Longitude,
                       long TimeStamp, byte SatsVisible, byte FixQuality) {
        m_Petnumber = PetNumber;

        m_Lat = Latitude;
        m_Long = Longitude;
        m_TimeStampMS = TimeStamp;

        m_SatsVisible = SatsVisible;
        m_FixQuality = FixQuality;

        bIsVer2Location = false;
    }

    /**
     * Constructor for a location with the extended fields.
     */
    public PetLocation(int PetNumber, float Latitude, float Longitude,
                       long TimeStamp, byte SatsVisible, byte FixQuality,
                       float Altitude_Meters,
                       float Speed_KMPH,
                       float Course,
                       byte TiltStatus, int ADCRawValue) {
        m_Petnumber = PetNumber;

        m_Lat = Latitude;
        m_Long = Longitude;
        m_TimeStampMS = TimeStamp;

        m_SatsVisible = SatsVisible;
        m_FixQuality = FixQuality;

        m_Altitude_Meters = Altitude_Meters;
        m_Speed_KMPH = Speed_KMPH;
        m_Course = Course;

        m_TiltStatus = TiltStatus;

        // Keeps only the low 8 bits. For example, 0x1C8 becomes 0xC8 = 200.
        m_ADCRawValue = 0xFF & ADCRawValue;

        bIsVer2Location = true;
    }


    public double GetBatteryVoltage()
    {
        // Maps 0-255 onto 0-5 V linearly. For example, 191 / 255 * 5 gives about 3.745 V.
        return m_ADCRawValue / 255.0 * 5.0;
    }

    /**
     * Returns the battery percentage left, interpolated linearly from the voltage table.
     * @return The battery percentage left.
     */
    public double GetBatteryPercentLeft_Table()
    {
        double curvoltage = GetBatteryVoltage();
        double percentage = 50.0; // default
        // Raw 210 or more (about 4.118 V) reads 100%; raw 164 or less (about 3.216 V) reads 0%.
        if(curvoltage>=dataSOC[0][0])
            percentage = 100;
        else if(curvoltage <= dataSOC[dataSOC.length-1][0]) // the lowest battery voltage possible on the list
            percentage = 0; //returns 0
        else {
            for (int i=0;i<dataSOC.length-1; i++) { //does a linear interpolation for the range between the voltages
                // Strict comparisons: a voltage exactly equal to an inner table entry matches no
                // interval and keeps the default.
                if ((curvoltage < dataSOC[i][0]) && (curvoltage > dataSOC[i+1][0])){
                    try {
                        // Example: 3.745 V lies between 3.75 (63.4) and 3.7 (52.8), giving 52.8 +
                        // 10.6 * 0.045 / 0.05 = 62.34%.
                        percentage = (dataSOC[i+1][1]) + ((dataSOC[i][1] - dataSOC[i+1][1])*(curvoltage - dataSOC[i+1][0])/(dataSOC[i][0] - dataSOC[i+1][0]));
                    } catch (Exception e) { //this catches and prints the precise error
                        Log.e(TAG, "Error calculating battery percentage left: " + e.toString());
                        percentage = dataSOC[i][0];
                    }
                }
            }
        }
        return percentage;
    }

    /**
     * Get power level based on curve-fitting
     * @return The battery percentage left, limited to 0-100.
     */
    public double GetBatteryPercentLeft_CurveFitted()
    {
        // The polynomial is only bounded by the clamps below, so any voltage yields a value in
        // 0-100.
        double voltage = GetBatteryVoltage();

        double result;
        try {
            // y = 7163.5x5 - 130929x4 + 955031x3 - 3e+06x2 + 6e+06x - 5e+06
            result = 7163.5 * Math.pow(voltage,5) - 130929 * Math.pow(voltage,4) + 955031 * Math.pow(voltage,3) - 3000000 * Math.pow(voltage,2) + 6000000 * voltage - 5000000;
            //above calculation is based on a curve fitting regession
        }
        catch (Exception e)  { //this catches and prints the precise error
            Log.e(TAG, "Error calculating battery percentage left: " + e.toString());
            result = 50;
        }

        if (result>100) //dont want to return results over 100, just to keep the number nice
        {
            result=100;
        }

        //dont want to return negative numbers
        if(result<0)
            return 0;
        else
            return  result;
    }

    /**
     * This validates latitude and longitude so that they are not 0, and also the number of satellite visible is not 0.
     * @param SatsVisible This is the number of satellites it is visible.
     * @param Latitude This is the latitude it reports
     * @param Longitude This is the longitude it reports.
     * @return Return whether or not it is OK to use the location here. otherwise, it is certain that the location is 0,0 and cannot be reliably used.
     */
    public static boolean GetLocationValidDecision(byte SatsVisible, float Latitude, float Longitude)
    {
        // SatsVisible is a signed byte, so 0 and any negative value are rejected.
        if (SatsVisible < 1)
            return false;

        // Only the exact 0,0 pair is rejected; a single zero coordinate is accepted.
        if (Latitude == 0.0f && Longitude == 0.0f)
            return false;

        return true; // Otherwise we are ok to show the location.
    }
}

package belvabex.he.remote868MHz.Model;

import java.util.ArrayList;

/**
 * This holds the history of locations in memory, and keeps track on a rolling basis, up to 100 locations that may be shown.
 */
public class PetLocationHistory {
    // These keep tracks of history of locations since last reset of the map, up a fixed number.
    private static final int LOCATION_DISP_THRESHOLD = 100;
    /**
     * Static lists are shared by the whole process and last until ClearPetLocationMemCache.
     * Initial capacity 10; they grow up to 100 entries.
     */
    private static ArrayList<PetLocation> m_LocListPet1 = new ArrayList<PetLocation>(LOCATION_DISP_THRESHOLD /10);
    private static ArrayList<PetLocation> m_LocListPet2 = new ArrayList<PetLocation>(LOCATION_DISP_THRESHOLD /10);
    private static ArrayList<PetLocation> m_LocListPet3 = new ArrayList<PetLocation>(LOCATION_DISP_THRESHOLD /10);
    private static ArrayList<PetLocation> m_LocListPet4 = new ArrayList<PetLocation>(LOCATION_DISP_THRESHOLD /10);
    private static ArrayList<PetLocation> m_LocListPet5 = new ArrayList<PetLocation>(LOCATION_DISP_THRESHOLD /10);
    private static ArrayList<PetLocation> m_LocListPet6 = new ArrayList<PetLocation>(LOCATION_DISP_THRESHOLD /10);
    private static ArrayList<PetLocation> m_LocListPet7 = new ArrayList<PetLocation>(LOCATION_DISP_THRESHOLD /10);
    private static ArrayList<PetLocation> m_LocListPet8 = new ArrayList<PetLocation>(LOCATION_DISP_THRESHOLD /10);
    private static ArrayList<PetLocation> m_LocListPet9 = new ArrayList<PetLocation>(LOCATION_DISP_THRESHOLD /10);

    /**
     * Adds a new location into the memory cache. Keeps track of only up to 100.
     * @param PetNumber This is the pet number we are adding a new location.
     * @param location The location to add.
     */
    public static void AddNewLocation(int PetNumber, PetLocation location)
    {
        // PetNumber must be 1-9; any other value leaves the list null and the add below throws
        // NullPointerException.
        ArrayList<PetLocation> CurrentLocList = null;

        if(PetNumber==1)
            CurrentLocList = m_LocListPet1;
        else if (PetNumber==2)
            CurrentLocList = m_LocListPet2;
        else if (PetNumber==3)
            CurrentLocList = m_LocListPet3;
        else if (PetNumber==4)
            CurrentLocList = m_LocListPet4;
        else if (PetNumber==5)
            CurrentLocList = m_LocListPet5;
        else if (PetNumber==6)
            CurrentLocList = m_LocListPet6;
        else if (PetNumber==7)
            CurrentLocList = m_LocListPet7;
        else if (PetNumber==8)
            CurrentLocList = m_LocListPet8;
        else if (PetNumber==9)
            CurrentLocList = m_LocListPet9;

        CurrentLocList.add(location);

        // Rolling window: adding the 101st entry drops the oldest, so each list holds at most 100,
        // oldest first.
        if(CurrentLocList.size() > LOCATION_DISP_THRESHOLD)
            CurrentLocList.remove(0);
    }

    /**
     * Returns a new array snapshot, oldest first; PetNumber must be 1-9 as in AddNewLocation.
     */
    public static PetLocation[] GetStoredLocation(int PetNumber)
    {
        ArrayList<PetLocation> CurrentLocList = null;

        if(PetNumber==1)
            CurrentLocList = m_LocListPet1;
        else if (PetNumber==2)
            CurrentLocList = m_LocListPet2;
        else if (PetNumber==3)
            CurrentLocList = m_LocListPet3;
        else if (PetNumber==4)
            CurrentLocList = m_LocListPet4;
        else if (PetNumber==5)
            CurrentLocList = m_LocListPet5;
        else if (PetNumber==6)
            CurrentLocList = m_LocListPet6;
        else if (PetNumber==7)
            CurrentLocList = m_LocListPet7;
        else if (PetNumber==8)
            CurrentLocList = m_LocListPet8;
        else if (PetNumber==9)
            CurrentLocList = m_LocListPet9;

        return CurrentLocList.toArray(new PetLocation[CurrentLocList.size()]);
    }

    /**
     * Clears the in memory location cache. The view controller using this custom map pointer, must take over for clearing the generated markers in gmap.
     */
    public static void ClearPetLocationMemCache()
    {
        // Clears all nine lists.
        m_LocListPet1.clear();
        m_LocListPet2.clear();
        m_LocListPet3.clear();

        m_LocListPet4.clear();
        m_LocListPet5.clear();
        m_LocListPet6.clear();

        m_LocListPet7.clear();
        m_LocListPet8.clear();
        m_LocListPet9.clear();
    }

}

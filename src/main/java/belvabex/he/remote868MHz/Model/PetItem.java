package belvabex.he.remote868MHz.Model;

/**
 * One pet in the tracker's pet list: its number (1 to 9), name, colour and whether it is checked.
 */
public class PetItem {
    private final int m_PetNumber;
    private final String m_Name;
    private final String m_Color;
    private boolean m_Checked = false;

    public PetItem(int PetNumber, String Name, String Color) {
        m_PetNumber = PetNumber;
        m_Name = Name;
        m_Color = Color;
    }

    public int getPetNumber() { return m_PetNumber; }
    public String getName() { return m_Name; }
    public String getColor() { return m_Color; }
    public boolean isChecked() { return m_Checked; }
    public void setChecked(boolean checked) { m_Checked = checked; }
}

/*
 * Maps the four switch press kinds to their numeric codes 1 to 4 and back. getValue gives the code
 * and fromInteger reverses it, returning null for anything else, so callers must check the result
 * for null.
 */
package belvabex.he.remote868MHz.Model;

public enum enSwitchPressInfo {
    SwitchPress_Short(1),
    SwitchPress_Long(2),
    SwitchPress_Short_Repeated(3),
    SwitchPress_Long_Repeated(4);
    private final int value;

    private enSwitchPressInfo(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

    /**
     * Returns null for any code not listed.
     */
    public static enSwitchPressInfo fromInteger(int i)
    {
        switch (i) {
            case 1:  return SwitchPress_Short;
            case 2:  return SwitchPress_Long;
            case 3:  return SwitchPress_Short_Repeated;
            case 4:  return SwitchPress_Long_Repeated;
        }
        return null;
    }
};

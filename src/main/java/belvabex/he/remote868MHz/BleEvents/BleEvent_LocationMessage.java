/*
 * Wraps one PetLocation reference that is stored as given, not copied, and returned by the getter,
 * so later changes to that object show through.
 */
package belvabex.he.remote868MHz.BleEvents;

import belvabex.he.remote868MHz.Model.PetLocation;

public class BleEvent_LocationMessage {
    final PetLocation PetLocation;

    public BleEvent_LocationMessage(PetLocation PetLocation)
    {
        this.PetLocation = PetLocation;
    }

    public PetLocation GetLocation()
    {
        return PetLocation;
    }
}

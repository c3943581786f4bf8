/*
 * Binds each PetItem of the caller's list to a CheckBox created in code, labelled and tinted in
 * the pet's colour. Ticking a box writes straight into its PetItem, so the owner reads selections
 * back through getPetList rather than through callbacks.
 */
package belvabex.he.remote868MHz;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import belvabex.he.remote868MHz.Model.PetItem;

/**
 * The pet list of TrackerPositionActivity: a check box per pet, in the pet's colour.
 */
public class PetSelectAdapter extends RecyclerView.Adapter<PetSelectAdapter.PetViewHolder> {
    private final Context m_Context;
    /**
     * The same list object the caller passed in, not a copy, so changes are shared both ways.
     */
    private final ArrayList<PetItem> m_PetList;

    static class PetViewHolder extends RecyclerView.ViewHolder {
        final CheckBox cbPet;

        PetViewHolder(CheckBox cb) {
            super(cb);
            cbPet = cb;
        }
    }

    public PetSelectAdapter(Context context, ArrayList<PetItem> petList) {
        m_Context = context;
        m_PetList = petList;
    }

    public ArrayList<PetItem> getPetList() {
        return m_PetList;
    }

    @Override
    public PetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PetViewHolder(new CheckBox(m_Context));
    }

    @Override
    public void onBindViewHolder(PetViewHolder holder, int position) {
        final PetItem item = m_PetList.get(position);
        // Expects a colour string that Color.parseColor accepts, such as "#FF0000"; anything else
        // throws.
        int color = Color.parseColor(item.getColor());
        // A recycled holder still carries the listener of its previous item. Removing it before
        // setChecked keeps the restored state from overwriting the old item's flag.
        holder.cbPet.setOnCheckedChangeListener(null);
        holder.cbPet.setText(item.getName());
        holder.cbPet.setTextColor(color);
        holder.cbPet.setButtonTintList(ColorStateList.valueOf(color));
        holder.cbPet.setChecked(item.isChecked());
        // The lambda captures this item, so the box always updates the PetItem it was last bound
        // to.
        holder.cbPet.setOnCheckedChangeListener((buttonView, isChecked) -> item.setChecked(isChecked));
    }

    @Override
    public int getItemCount() {
        return m_PetList.size();
    }
}

/*
 * Stores boolean access flags in one private SharedPreferences file. Each key is a prefix ("map.",
 * "subscription." or "layer.") plus the map's raw value or the layer's enum name, and a missing
 * key reads as false. Every setter goes through put, which opens one shared editor when needed and
 * applies it at once unless saving is suspended. While saving is suspended, edits pile up in that
 * editor until saveChanges applies them all. Getters read the stored preferences, so flags set
 * while saving is suspended are not seen by them until saveChanges runs.
 */
package nl.teltevex.topogps.purchase.MapAccess;

import android.content.Context;
import android.content.SharedPreferences;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * The stored access flags of maps, map subscriptions and app layers. While saving is suspended
 * (setCanSaveChanges(false)) changes are collected and written by saveChanges.
 */
public class MapAccessPreferences {
    private final SharedPreferences preferences;
    /**
     * The editor with unsaved changes, or null when nothing is waiting. Later puts reuse it, so a
     * suspended batch is applied in one go.
     */
    private SharedPreferences.Editor editor;
    private boolean canSaveChanges = true;

    public MapAccessPreferences(Context context) {
        preferences = context.getSharedPreferences("mapAccess", Context.MODE_PRIVATE);
    }

    public boolean getAccessOfMapWithID(MapID mapID) {
        return preferences.getBoolean("map." + mapID.getRawValue(), false);
    }

    public void setAccessOfMapWithID(MapID mapID, boolean access) {
        put("map." + mapID.getRawValue(), access);
    }

    public boolean getSubscriptionAccessOfMapWithID(MapID mapID) {
        return preferences.getBoolean("subscription." + mapID.getRawValue(), false);
    }

    public void setSubscriptionAccessOfMapWithID(MapID mapID, boolean access) {
        put("subscription." + mapID.getRawValue(), access);
    }

    public boolean getAccessOfAppLayerWithID(AppLayerID appLayerID) {
        return preferences.getBoolean("layer." + appLayerID.name(), false);
    }

    public void setAccessOfAppLayerWithID(AppLayerID appLayerID, boolean access) {
        put("layer." + appLayerID.name(), access);
    }

    public void setCanSaveChanges(boolean canSaveChanges) {
        this.canSaveChanges = canSaveChanges;
    }

    public void saveChanges() {
        // Does nothing when no change is waiting. Dropping the editor makes the next put start a
        // fresh one.
        if (editor != null) editor.apply();
        editor = null;
    }

    private void put(String key, boolean value) {
        if (editor == null) editor = preferences.edit();
        editor.putBoolean(key, value);
        if (canSaveChanges) saveChanges();
    }
}

/*
 * An activity that only defers creation to TableRowActivity and adds no behaviour of its own.
 */
package nl.teltevex.topogps.mapviewmanager.mapelement;

import android.os.Bundle;

import nl.teltevex.topogps.table.TableRowActivity;

public class MapElementActivity extends TableRowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

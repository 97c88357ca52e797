/*
 * Bundles the settings a route-list screen starts with (initial filter state, search query, filter
 * parameters, starting folder, filter save mode and three UI switches) and carries them between
 * components as a Parcelable. writeToParcel and the Parcel constructor must write and read the
 * same eight values in the same order. CREATOR rebuilds instances through that constructor, while
 * the copy constructor and equals cover the same eight fields.
 */
package nl.teltevex.topogps.route.list;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;
import nl.teltevex.topogps.tools.ObjectTools;

public class RouteListActivityParameters implements Parcelable {

	// filtering
	public FilterState initialFilterState = FilterState.DISABLED;
	/**
	 * null means no initial search query; writeValue and readValue carry the null through the
	 * parcel.
	 */
	public String initialSearchQuery = null;
	public RouteFilterParameters filterParameters = new RouteFilterParameters();

	// folder
	public int initialFolderLID = 0;

	public RouteFilterSaveModus filterSaveModus = RouteFilterSaveModus.DO_NOT_SAVE;

	public boolean showBottomBar = true;
	public boolean allowMultipleSelection = true;
	public boolean allowSelectionMode = true;

	public RouteListActivityParameters() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A raw filter state or save mode
	 * that matches no constant falls back to DISABLED or DO_NOT_SAVE instead of failing.
	 */
	protected RouteListActivityParameters(Parcel in) {
		initialFilterState = FilterState.createWithRawValue(in.readInt(), FilterState.DISABLED);
		initialSearchQuery = (String) in.readValue(String.class.getClassLoader());
		// Filter parameters are required: a null parcelable makes requireNonNull throw
		// NullPointerException, so this constructor never leaves the field null.
		filterParameters = Objects.requireNonNull(in.readParcelable(RouteFilterParameters.class.getClassLoader()));
		initialFolderLID = in.readInt();
		filterSaveModus = RouteFilterSaveModus.createWithRawValue(in.readInt(), RouteFilterSaveModus.DO_NOT_SAVE);
		// Booleans travel as ints, and any positive value reads back as true, so the 1 and 0
		// written by writeToParcel round-trip.
		showBottomBar = in.readInt() > 0;
		allowMultipleSelection = in.readInt() > 0;
		allowSelectionMode = in.readInt() > 0;
	}

	/**
	 * Builds filterParameters as a new object from the source's, so changing that object on the
	 * copy leaves the source's untouched. The enums, string and primitives are simply assigned.
	 */
	public RouteListActivityParameters(RouteListActivityParameters source) {
		initialFilterState = source.initialFilterState;
		initialSearchQuery = source.initialSearchQuery;
		filterParameters = new RouteFilterParameters(source.filterParameters);
		initialFolderLID = source.initialFolderLID;
		filterSaveModus = source.filterSaveModus;
		showBottomBar = source.showBottomBar;
		allowMultipleSelection = source.allowMultipleSelection;
		allowSelectionMode = source.allowSelectionMode;
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(initialFilterState.getRawValue());
		out.writeValue(initialSearchQuery);
		out.writeParcelable(filterParameters,0);
		out.writeInt(initialFolderLID);
		out.writeInt(filterSaveModus.getRawValue());
		out.writeInt(showBottomBar ? 1 : 0);
		out.writeInt(allowMultipleSelection ? 1 : 0);
		out.writeInt(allowSelectionMode ? 1 : 0);
	}

	public static final Parcelable.Creator<RouteListActivityParameters> CREATOR = new Parcelable.Creator<RouteListActivityParameters>() {

		@Override
		public RouteListActivityParameters createFromParcel(Parcel in) {
			return new RouteListActivityParameters(in);
		}

		@Override
		public RouteListActivityParameters[] newArray(int size) {
			return new RouteListActivityParameters[size];
		}

	};

	@NonNull
	@Override
	public String toString() {
		return "RouteListActivityParameters{" +
				"initialFilterState=" + initialFilterState +
				", initialSearchQuery='" + initialSearchQuery + '\'' +
				", filterParameters=" + filterParameters +
				", initialFolderLID=" + initialFolderLID +
				", filterSaveModus=" + filterSaveModus +
				", showBottomBar=" + showBottomBar +
				", allowMultipleSelection=" + allowMultipleSelection +
				", allowSelectionMode=" + allowSelectionMode +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Only objects of the exact same runtime class can be equal, so a subclass instance never
		// equals a base-class instance.
		if (o == null || getClass() != o.getClass()) return false;

		RouteListActivityParameters that = (RouteListActivityParameters) o;

		// All eight parcelled fields must match. Filter parameters are compared with their own
		// equals, and the search query with ObjectTools.equals.
		return
				initialFolderLID == that.initialFolderLID
						&&
						showBottomBar == that.showBottomBar
						&&
						initialFilterState == that.initialFilterState
						&&
						ObjectTools.equals(initialSearchQuery, that.initialSearchQuery)
						&&
						filterParameters.equals(that.filterParameters)
						&&
						filterSaveModus == that.filterSaveModus
						&&
						allowMultipleSelection == that.allowMultipleSelection
						&&
						allowSelectionMode == that.allowSelectionMode;
	}

}

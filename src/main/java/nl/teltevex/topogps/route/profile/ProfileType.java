/*
 * Profile kinds the screen can show, each carrying a fixed int for intent extras;
 * createFromRawValue returns null for any unmatched int.
 */
package nl.teltevex.topogps.route.profile;

public enum ProfileType {

	ALTITUDE(0),
	ELEVATION(1),
	SPEED(2),
	COMPUTED_SPEED(3);


	private int rawValue;

	ProfileType(int rawValue) { this.rawValue = rawValue; }
	public int getRawValue() { return rawValue; }

	public static ProfileType createFromRawValue(int rawValue){
		for (ProfileType type : ProfileType.values()) {
			if(type.getRawValue() == rawValue) {
				return type;
			}
		}
		return null;
	}


}

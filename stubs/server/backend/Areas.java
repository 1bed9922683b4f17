package backend;

/** Backend stand-in: The community's areas (districts, buildings, units, floors, rooms) of the data file, for the address pickers. */
class Areas {

	final Backend b;

	Areas(Backend b) {
		this.b = b;
	}
}

package backend;

/** Backend stand-in: House listings. */
class Houses {

	final Backend b;

	Houses(Backend b) {
		this.b = b;
	}
}

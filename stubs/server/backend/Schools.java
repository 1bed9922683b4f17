package backend;

/** Backend stand-in: Training schools (education/*). */
class Schools {

	final Backend b;

	Schools(Backend b) {
		this.b = b;
	}
}

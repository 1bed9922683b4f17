package backend;

/** Backend stand-in: Move-in handover bookings (submit/*) and the booking calendar (date/*). */
class Handovers {

	final Backend b;

	Handovers(Backend b) {
		this.b = b;
	}
}

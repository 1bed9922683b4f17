package backend;

/** Backend stand-in: Each member's delivery addresses. */
class Addresses {

	final Backend b;

	Addresses(Backend b) {
		this.b = b;
	}
}

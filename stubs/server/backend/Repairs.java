package backend;

/** Backend stand-in: Repair requests (repair/*) and their categories (sort/*). */
class Repairs {

	final Backend b;

	Repairs(Backend b) {
		this.b = b;
	}
}

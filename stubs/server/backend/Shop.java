package backend;

/** Backend stand-in: The shop's catalogue (products, group buys, merchants) and each member's cart. */
class Shop {

	final Backend b;

	Shop(Backend b) {
		this.b = b;
	}
}

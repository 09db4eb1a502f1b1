/* Backend replacement (see Backend): endpoints of this part of the app. */
package stub;

public class Pairing {

	static void register() {
	}
}

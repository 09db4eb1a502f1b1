/* Backend replacement (see Backend): endpoints of this part of the app. */
package stub;

public class Points {

	static void register() {
	}
}

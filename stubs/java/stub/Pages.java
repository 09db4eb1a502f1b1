/* Backend replacement (see Backend): the files the app fetches - images and the update package. */
package stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class Pages {

	static void register() {
		// Any /img/ path yields a one-colour 16x16 PNG; any /download/ path 64 KiB of 'A' bytes,
		// no installable package.
		Backend.route("/img/*", req -> new Backend.Raw("image/png", image(req.path)));
		Backend.route("/download/*", req -> new Backend.Raw("application/vnd.android.package-archive", update()));
	}

	/** A small solid PNG whose colour follows its name, so that different images look different. */
	static byte[] image(String name) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The update package: 64 KiB, so that a download shows its progress. */
	static byte[] update() {
		byte[] body = new byte[64 * 1024];
		Arrays.fill(body, (byte) 'A');
		return body;
	}
}

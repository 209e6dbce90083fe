package stubs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Stand-in helper (not part of the app): pictures the backend stand-in draws with java.awt
 * (headless): the image captcha showing its code, and the plain labelled pictures it serves for
 * the image URLs of its seed data (banners, menus, products, news).
 */
final class Images {

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private Images() {
    }

    /** A 120x40 PNG that shows code, with some noise lines. */
    static byte[] captcha(String code, Random random) {
        int w = 120;
        int h = 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(240, 244, 250));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.setStroke(new BasicStroke(1f));
            g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        int step = (w - 16) / code.length();
        for (int i = 0; i < code.length(); i++) {
            AffineTransform keep = g.getTransform();
            int x = 10 + i * step;
            g.rotate((random.nextDouble() - 0.5) * 0.5, x + 8, 20);
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), 60 + random.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), x, 30);
            g.setTransform(keep);
        }
        g.dispose();
        return png(img);
    }

    /** A 320x160 PNG in a colour taken from label, with label written on it. */
    static byte[] labelled(String label) {
        int w = 320;
        int h = 160;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = label.hashCode();
        Color bg = Color.getHSBColor((hash & 0xffff) / 65536f, 0.45f, 0.85f);
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        int tw = g.getFontMetrics().stringWidth(label);
        g.drawString(label, Math.max(8, (w - tw) / 2), h / 2 + 8);
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

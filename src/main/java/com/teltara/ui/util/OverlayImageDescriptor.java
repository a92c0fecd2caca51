/*
 * Draws a base image scaled to the full canvas, then draws an overlay icon in one corner. The
 * canvas size is the base image times origscale. The overlay is drawn at its own size times
 * overlayscale. The public fields are read at draw time, so they must be set before the image is
 * created.
 */
package com.teltara.ui.util;

import com.teltara.ui.Activator;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;

public class OverlayImageDescriptor extends CompositeImageDescriptor {

	public enum Loc {
		TL, TR, BL, BR
	};

	public enum Overlay {
		PLUS("yellowplus.png"), IMPORT("import.png");

		public String filename;

		Overlay(String fn) {
			filename = fn;
		}
	};

	private ImageDescriptor overlay, original;
	public float origscale = 1.0f, overlayscale = 1.0f;
	public Loc placement = Loc.TR;

	public OverlayImageDescriptor(final ImageDescriptor original,
			final Overlay overlay) {
		// Bundled overlays are loaded from the icons folder under their enum file name.
		this(original, Activator.getImageDescriptor("icons/"
				+ overlay.filename));
	}

	public OverlayImageDescriptor(final ImageDescriptor original,
			final ImageDescriptor overlay) {
		this.original = original;
		this.overlay = overlay;
	}

	@Override
	protected void drawCompositeImage(final int width, final int height) {
		drawImage(original.getImageData().scaledTo(width, height), 0, 0);

		final int w = (int) (overlay.getImageData().width * overlayscale);
		final int h = (int) (overlay.getImageData().height * overlayscale);

		// Right and bottom corners align the overlay's far edge: on a 16-pixel canvas an 8-pixel
		// overlay at TR lands at x 8, y 0.
		final int x = placement == Loc.TL || placement == Loc.BL ? 0 : width
				- w;
		final int y = placement == Loc.TL || placement == Loc.TR ? 0 : height
				- h;

		drawImage(overlay.getImageData().scaledTo(w, h), x, y);
	}

	@Override
	protected Point getSize() {
		return new Point((int) (original.getImageData().width * origscale),
				(int) (original.getImageData().height * origscale));
	}
}

/*
 * Draws a floor plan image through one Matrix that the image, the markers and tap hit-testing all
 * share. Drags translate the matrix, pinches scale it around the fingers, and centraSegno resets
 * it so the marked point sits in the middle. Markers and store rectangles are in plist units and
 * are multiplied by scalamappa after the matrix. Drawing therefore applies the matrix and then the
 * scale, and hit-testing undoes them in reverse. The caller sets the stores, the floor and the
 * limits.
 */
package com.dormetec.centricommerciali;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Floor plan of the mall: drag to pan, pinch to zoom from 1 to maxZoom. A tap on a store of the
 * current floor clicks the view; getNegozioCliccato then gives that store. It draws the marked
 * store and the route's circle over the plan.
 */
public class MappaView extends ImageView {
	private ArrayList<Negozio> negozi = new ArrayList<Negozio>();
	private int piano;
	private float scalamappa = 1;
	private float maxZoom = 1;
	private final Matrix matrice = new Matrix();
	/**
	 * Plan point of the route circle, null while hidden; MappaTest reads it directly.
	 */
	Point cerchio;
	Point segno;
	private Negozio negozioCliccato;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gesti;
	private final ScaleGestureDetector pizzico;

	public MappaView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		gesti = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx and dy are the finger's travel since the last event, so the plan moves
				// together with the finger.
				matrice.postTranslate(-dx, -dy);
				setImageMatrix(matrice);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Negozio n = getNegozioIn(e.getX(), e.getY());
				if (n != null) {
					negozioCliccato = n;
					performClick();
				}
				return true;
			}
		});
		pizzico = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float[] valori = new float[9];
				matrice.getValues(valori);
				// The current zoom is read from the matrix's x scale.
				float zoom = valori[Matrix.MSCALE_X];
				// Clamps the target zoom: at zoom 2 with a factor of 3 and maxZoom 4, nuovo is 4
				// and the matrix is scaled by 2 around the focus.
				float nuovo = Math.max(1, Math.min(maxZoom, zoom * d.getScaleFactor()));
				matrice.postScale(nuovo / zoom, nuovo / zoom, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrice);
				return true;
			}
		});
	}

	public void setNegozi(ArrayList<Negozio> negozi) {
		this.negozi = negozi;
	}

	public void setPiano(int piano) {
		this.piano = piano;
		invalidate();
	}

	public void setScalamappa(float scalamappa) {
		this.scalamappa = scalamappa;
		invalidate();
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void setCirclePos(Point p, boolean visibile) {
		cerchio = visibile ? p : null;
		invalidate();
	}

	public void visualizzaNegozio(Point p) {
		segno = p;
		centraSegno();
	}

	public Negozio getNegozioCliccato() {
		return negozioCliccato;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		pizzico.onTouchEvent(event);
		gesti.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before layout the width and height are 0, so the marked store is centred again once the
		// size is known.
		centraSegno();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// The plan image and the markers share the matrix; markers are then scaled from plist
		// units like the stores.
		canvas.concat(matrice);
		canvas.scale(scalamappa, scalamappa);
		if (segno != null) {
			paint.setColor(Color.BLUE);
			canvas.drawCircle(segno.x, segno.y, 10, paint);
		}
		if (cerchio != null) {
			paint.setColor(Color.RED);
			canvas.drawCircle(cerchio.x, cerchio.y, 6, paint);
		}
		canvas.restore();
	}

	// porta il negozio da evidenziare al centro della vista
	private void centraSegno() {
		if (segno != null) {
			// Replaces the whole matrix, dropping any zoom and pan: with a 300x200 view,
			// scalamappa 1 and segno (200, 130), the translation is (-50, -30).
			matrice.setTranslate(getWidth() / 2f - segno.x * scalamappa, getHeight() / 2f - segno.y * scalamappa);
			setImageMatrix(matrice);
		}
	}

	// il negozio del piano corrente sotto un punto della vista, riportato alla pianta
	private Negozio getNegozioIn(float x, float y) {
		Matrix inversa = new Matrix();
		// Maps the touch back through pan and zoom, then divides out scalamappa to reach plist
		// units.
		matrice.invert(inversa);
		float[] p = {x, y};
		inversa.mapPoints(p);
		float px = p[0] / scalamappa;
		float py = p[1] / scalamappa;
		// Edges count as inside, and where rectangles overlap the first matching store in list
		// order wins.
		for (Negozio n : negozi)
			if (n.piano == piano && px >= n.x && px <= n.x + n.w && py >= n.y && py <= n.y + n.h)
				return n;
		return null;
	}
}

/*
 * Tests drive the viewer the way its menus do: each test builds a fresh frame, puts STL text in
 * the text area and sends a menu command string to actionPerformed. Assertions then inspect the
 * parsed arrays (numverts, tricoords, normals, bigpoint) and the live Java 3D scene that Draw
 * holds. The shown() helper checks that the scene is live and holds exactly one shape. Every test
 * depends on the frame made in open() and disposed in close().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives the viewer as its menus do; needs a display (xvfb-run) and Java 3D's OpenGL library.

public class StlviewerTest {

	// A unit tetrahedron as exporters write it.
	static final String TETRA = "solid tetra\n"
			+ facet("0.000000e+00 0.000000e+00 -1.000000e+00", "0.000000e+00 0.000000e+00 0.000000e+00",
					"0.000000e+00 1.000000e+00 0.000000e+00", "1.000000e+00 0.000000e+00 0.000000e+00")
			+ facet("0.000000e+00 -1.000000e+00 0.000000e+00", "0.000000e+00 0.000000e+00 0.000000e+00",
					"1.000000e+00 0.000000e+00 0.000000e+00", "0.000000e+00 0.000000e+00 1.000000e+00")
			+ facet("-1.000000e+00 0.000000e+00 0.000000e+00", "0.000000e+00 0.000000e+00 0.000000e+00",
					"0.000000e+00 0.000000e+00 1.000000e+00", "0.000000e+00 1.000000e+00 0.000000e+00")
			+ facet("5.773503e-01 5.773503e-01 5.773503e-01", "1.000000e+00 0.000000e+00 0.000000e+00",
					"0.000000e+00 1.000000e+00 0.000000e+00", "0.000000e+00 0.000000e+00 1.000000e+00")
			+ "endsolid tetra\n";

	/**
	 * Builds one ASCII STL facet block: a normal line, then three vertex lines inside an outer
	 * loop.
	 */
	static String facet(String normal, String v1, String v2, String v3) {
		return "  facet normal " + normal + "\n    outer loop\n      vertex " + v1 + "\n      vertex " + v2
				+ "\n      vertex " + v3 + "\n    endloop\n  endfacet\n";
	}

	Stlviewer stl;

	@Before
	public void open() {
		stl = new Stlviewer();
		// The frame must exist before any command, since commands read the text area and draw on
		// the canvas.
		stl.create_frame();
	}

	@After
	public void close() {
		// Disposing the frame keeps windows from piling up across tests.
		stl.f.dispose();
	}

	void menu(String command) {
		// Sends the same command string a menu item would, so the dispatch in actionPerformed is
		// what runs.
		stl.actionPerformed(new ActionEvent(stl, ActionEvent.ACTION_PERFORMED, command));
	}

	/**
	 * The text area is the model source, so it is filled before the command reads it.
	 */
	void read(String stlText, String command) {
		stl.textarea.setText(stlText);
		menu(command);
	}

	// The shape shown: the live scene holds exactly one, with the model's vertices.
	Shape3D shown() {
		// A scene only goes live once render adds it to the universe.
		assertTrue(stl.draw.bg.isLive());
		assertEquals(1, stl.draw.tg.numChildren());
		Shape3D shape = (Shape3D) stl.draw.tg.getChild(0);
		assertEquals(stl.numverts, ((TriangleArray) shape.getGeometry()).getVertexCount());
		return shape;
	}

	@Test
	public void renderReadsTheModelAndShowsFilledFaces() {
		read(TETRA, "render");

		// Four facets of three vertices each give 12; tricoords[9] is the first vertex of facet
		// four, and normals[5] belongs to facet two (indices 3 to 5).
		assertEquals(12, stl.numverts);
		assertEquals(new Point3f(1, 0, 0), stl.tricoords[9]);
		assertEquals(new Vector3f(0, -1, 0), stl.normals[5]);
		assertEquals(new Vector3f(0.5773503f, 0.5773503f, 0.5773503f), stl.normals[9]);
		// bigpoint is the largest coordinate, 1 for the unit tetrahedron.
		assertEquals(1f, stl.bigpoint, 0f);
		Shape3D shape = shown();
		Point3f point = new Point3f();
		((TriangleArray) shape.getGeometry()).getCoordinate(11, point);
		assertEquals(new Point3f(0, 0, 1), point);
		assertEquals(PolygonAttributes.POLYGON_FILL, shape.getAppearance().getPolygonAttributes().getPolygonMode());
		assertNotNull(shape.getAppearance().getMaterial());
	}

	@Test
	public void triangulatedReplacesTheRenderingWithEdges() {
		read(TETRA, "render");
		BranchGroup rendered = stl.draw.bg;
		// The replace also turns "-1.000000e+00" into "-1.000000e+03", so every unit value is
		// scaled and bigpoint becomes 1000.
		read(TETRA.replace("1.000000e+00", "1.000000e+03"), "triangle");

		// createScene detaches the previous scene before building a new one.
		assertFalse(rendered.isLive());
		assertEquals(1000f, stl.bigpoint, 0f);
		Shape3D shape = shown();
		assertEquals(PolygonAttributes.POLYGON_LINE, shape.getAppearance().getPolygonAttributes().getPolygonMode());
		assertNull(shape.getAppearance().getMaterial());
	}

	@Test
	public void readTakesOneCharacterNumbers() {
		read("solid t\n" + facet("0 0 -1", "0 0 0", "0 5 0", "3 0 0") + "endsolid t\n", "render");

		assertEquals(new Point3f(0, 5, 0), stl.tricoords[1]);
		assertEquals(new Point3f(3, 0, 0), stl.tricoords[2]);
		assertEquals(new Vector3f(0, 0, -1), stl.normals[2]);
		// The largest coordinate here is the 5 in "0 5 0".
		assertEquals(5f, stl.bigpoint, 0f);
		shown();
	}

	@Test
	public void readAfterNormalCheckSkipsItsMessages() {
		read(TETRA, "render");
		// normcheck writes its report into the text area, so the next read must parse past it and
		// still find 12 vertices.
		menu("normcheck");
		menu("triangle");

		assertEquals(12, stl.numverts);
		assertEquals(new Vector3f(0.5773503f, 0.5773503f, 0.5773503f), stl.normals[11]);
		assertEquals(PolygonAttributes.POLYGON_LINE, shown().getAppearance().getPolygonAttributes().getPolygonMode());
	}

	// The slanted normal printed to six decimals, and the second facet's normal flipped.
	static final String ROUNDED_AND_FLIPPED = TETRA
			.replace("5.773503e-01 5.773503e-01 5.773503e-01", "0.577350 0.577350 0.577350")
			.replace("0.000000e+00 -1.000000e+00 0.000000e+00", "0.000000e+00 1.000000e+00 0.000000e+00");

	@Test
	public void normalCheckAcceptsRoundingAndFlagsAFlippedNormal() {
		read(ROUNDED_AND_FLIPPED, "render");
		menu("normcheck");

		String text = stl.textarea.getText();
		// 0.577350 still counts as a match, so the comparison tolerates six-decimal rounding.
		assertTrue(text.contains("Total number of matching normals: 3\n"));
		assertTrue(text.contains("Total number of mismatched normals: 1\n"));
	}

	@Test
	public void redrawStraightAfterReadUsesCalculatedNormals() {
		read(ROUNDED_AND_FLIPPED, "render");
		menu("normdraw");

		Vector3f normal = new Vector3f();
		((TriangleArray) shown().getGeometry()).getNormal(4, normal);
		// Facet two's vertices (0,0,0), (1,0,0), (0,0,1) give (1,0,0)×(0,0,1) = (0,-1,0),
		// overriding the flipped (0,1,0) in the file.
		assertEquals(new Vector3f(0, -1, 0), normal);
	}

	@Test
	public void clearEmptiesTextAndCanvas() {
		read(TETRA, "render");
		menu("clear");

		assertEquals("", stl.textarea.getText());
		assertFalse(stl.draw.bg.isLive());
	}

	@Test
	public void helpPrintsInstructionsAndAbout() {
		menu("instructions");
		menu("about");

		String text = stl.textarea.getText();
		assertTrue(text.contains("Drag the mouse with the right mouse button to pan."));
		assertTrue(text.contains("ME6104:Fundamentals of CAD course"));
	}

}

import java.awt.event.MouseEvent;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TriangleArray;
import javax.media.j3d.View;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.universe.SimpleUniverse;

// The Java 3D canvas of the viewer: each Read builds a new scene of lights, mouse behaviors and
// the model's triangles, and shows it in place of the last one.

public class Draw extends Canvas3D {

	SimpleUniverse universe;
	BranchGroup bg = new BranchGroup();	// the scene shown; empty until the first Read
	TransformGroup tg;					// holds the model, turned, zoomed and panned by the mouse

	public Draw() {
		super(SimpleUniverse.getPreferredConfiguration());
		universe = new SimpleUniverse(this);
	}

// Builds a new scene, sized for a model that lies within bigpoint of the origin on every axis.

	public void createScene(float bigpoint) {

		detachBG();
		bg = new BranchGroup();
		// Capabilities must be set before the branch goes live, or detaching it on the next Read
		// fails.
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		tg = new TransformGroup();
		// The mouse behaviors read and write this transform while the scene is live.
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		bg.addChild(tg);

		// Unbounded, so the lights and behaviors stay active however far the view moves.
		BoundingSphere bounds = new BoundingSphere(new Point3d(), Double.MAX_VALUE);
		// Left drag rotates, Alt + drag zooms, right drag pans; zoom and pan move in steps
		// proportional to the model's size.
		MouseRotate rotate = new MouseRotate(tg);
		rotate.setSchedulingBounds(bounds);
		bg.addChild(rotate);
		MouseZoom zoom = new MouseZoom(tg);
		// With bigpoint 1000, each zoom step moves 1000 times as far as with bigpoint 1.
		zoom.setFactor(zoom.getFactor() * bigpoint);
		zoom.setSchedulingBounds(bounds);
		bg.addChild(zoom);
		MouseTranslate translate = new MouseTranslate(tg);
		// Sets the X and Y factors from the X factor alone.
		translate.setFactor(translate.getXFactor() * bigpoint);
		translate.setSchedulingBounds(bounds);
		bg.addChild(translate);

		AmbientLight ambient = new AmbientLight();
		ambient.setInfluencingBounds(bounds);
		bg.addChild(ambient);
		DirectionalLight light = new DirectionalLight();	// shines down -z, as the viewer looks
		light.setInfluencingBounds(bounds);
		bg.addChild(light);

		// The viewer looks down the z axis from far enough back, in proportion to bigpoint, that
		// the whole model is in view; the clip distances keep it between them as it turns.
		double distance = 6 * bigpoint;
		// With bigpoint 1, the eye sits at z = 6, the front clip is 0.06 and the back clip is 18.
		Transform3D eye = new Transform3D();
		eye.setTranslation(new Vector3d(0, 0, distance));
		universe.getViewingPlatform().getViewPlatformTransform().setTransform(eye);
		View view = universe.getViewer().getView();
		// Measures clip distances from the eye in scene units, so they scale with bigpoint.
		view.setFrontClipPolicy(View.VIRTUAL_EYE);
		view.setBackClipPolicy(View.VIRTUAL_EYE);
		view.setFrontClipDistance(distance / 100);
		view.setBackClipDistance(distance * 3);

	}	// createScene

// Adds the triangles to the scene, filled and lit (rendercheck 1) or as edges only (0), and
// shows the scene on the canvas.

	public void render(int rendercheck, int numverts, Point3f tricoords[], Vector3f normals[]) {

		// TriangleArray requires numverts to be a multiple of three.
		TriangleArray triangles = new TriangleArray(numverts, GeometryArray.COORDINATES | GeometryArray.NORMALS);
		triangles.setCoordinates(0, tricoords);
		triangles.setNormals(0, normals);

		Appearance look = new Appearance();
		PolygonAttributes polygons = new PolygonAttributes();
		// Draws both sides, so faces wound the wrong way and the inside of the model still show.
		polygons.setCullFace(PolygonAttributes.CULL_NONE);
		// Without a Material the lights have no effect. Any value other than 1 gives unlit edges.
		if (rendercheck == 1) look.setMaterial(new Material());
		else polygons.setPolygonMode(PolygonAttributes.POLYGON_LINE);
		look.setPolygonAttributes(polygons);

		// tg is not live yet, so this is allowed. Render runs once per createScene.
		tg.addChild(new Shape3D(triangles, look));
		// The scene goes live here. From now on tg accepts no more children.
		universe.addBranchGraph(bg);

	}	// render

// Since Java 9 a right-button drag no longer reports Meta down, which Java 3D's mouse behaviors
// take as the right button; marked again, right drag pans instead of rotating.

	protected void processMouseMotionEvent(MouseEvent e) {
		if ((e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0)
			e = new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiersEx() | MouseEvent.META_DOWN_MASK,
					e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
		super.processMouseMotionEvent(e);
	}

// Takes the scene shown off the canvas.

	public void detachBG() {
		// The first call gets the initial empty group, which was never shown.
		bg.detach();
	}

}

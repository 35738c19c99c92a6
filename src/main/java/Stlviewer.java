import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.StringTokenizer;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class Stlviewer extends Applet implements ActionListener {


	Frame f;
	JTextArea textarea;
	BufferedReader input;
	BufferedWriter output;
	Draw draw;
	String currentfile;
	int rendercheck;	// 1 = Render, 0 = Triangulated
	int numverts;
	float bigpoint;		// Specifies furthest distance from origin for view frustrum calculations.
	Point3f tricoords[];
	Vector3f normals[];
	Vector3f crossf[];

	public static void main(final String[] args) {
        Stlviewer stl = new Stlviewer();
        stl.create_frame();
    }
	
	public void init() {
		// The applet builds its UI in a separate instance with its own frame, not in the applet
		// panel itself.
		Stlviewer stl = new Stlviewer();
		stl.create_frame();
	}

    protected void create_frame() {

		f = new Frame();

		draw = new Draw();
		f.add(draw, BorderLayout.CENTER);
    
        textarea = new JTextArea(9,90);
        textarea.setEditable(true);
        JScrollPane scroll = new JScrollPane(textarea);
		f.add(scroll, BorderLayout.SOUTH);

		// Create menubar, add to frame.
        MenuBar menubar = new MenuBar();
        f.setMenuBar(menubar);

		// Create menus, add to menubar
        Menu file = new Menu("File");
		Menu view = new Menu("View");
		Menu tools = new Menu("Tools");
        Menu help = new Menu("Help");
        menubar.add(file);
		menubar.add(view);
		menubar.add(tools);
        menubar.add(help);
        menubar.setHelpMenu(help);
    
		// Create menuitems to the menus, add their listeners
		Menu read = new Menu("Read");
			MenuItem render = new MenuItem("Render");
			render.addActionListener(this);
			render.setActionCommand("render");
			read.add(render);
			MenuItem triangle = new MenuItem("Triangulated");
			triangle.addActionListener(this);
			triangle.setActionCommand("triangle");
			read.add(triangle);
		file.add(read);
		file.addSeparator();
		MenuItem quit = new MenuItem("Quit");
        quit.addActionListener(this);
        quit.setActionCommand("quit");
        file.add(quit);

		MenuItem clear = new MenuItem("Clear");
        clear.addActionListener(this);
        clear.setActionCommand("clear");
        view.add(clear);

		MenuItem normcheck = new MenuItem("Normal Check");
        normcheck.addActionListener(this);
        normcheck.setActionCommand("normcheck");
        tools.add(normcheck);

		MenuItem normdraw = new MenuItem("Redraw with New Normals");
        normdraw.addActionListener(this);
        normdraw.setActionCommand("normdraw");
        tools.add(normdraw);


		MenuItem inst = new MenuItem("Instructions");
        inst.addActionListener(this);
        inst.setActionCommand("instructions");
        help.add(inst);
        help.addSeparator();
        MenuItem about = new MenuItem("About STLViewer");
        about.addActionListener(this);
        about.setActionCommand("about");
        help.add(about);

		// Closing the window disposes the frame and exits the program
		f.addWindowListener( new WindowAdapter(){
            // Exits the whole JVM, which is also what the Quit menu item does.
            public void windowClosing(WindowEvent e) { f.dispose(); System.exit(0);}
        } );

		// Size frame, show it
		f.setSize(600,500);
        f.show();
	
	}

	public void actionPerformed(ActionEvent e) {

        String cmd = e.getActionCommand();

        if (cmd.equals("render")) {
            rendercheck = 1; readFile();
        } else if (cmd.equals("triangle")) {
			rendercheck = 0; readFile();
		} else if (cmd.equals("quit")) {
			f.dispose(); System.exit(0);
        } else if (cmd.equals("clear")) {
			textarea.setText("");
			// Removes the rendered scene; the arrays and bigpoint stay, so the redraw tool still
			// uses the last model read.
			draw.detachBG();
        } else if (cmd.equals("normcheck")) {
			textarea.append("Checking normals ...\n");
			normCheck();
        } else if (cmd.equals("normdraw")) {
			textarea.append("Redrawing with new, calculated normals ...\n");
			normDraw();
        } else if (cmd.equals("instructions")) {
			textarea.append(" Instructions:\n");
			textarea.append(" - Paste (Ctrl-v) the ASCII contents of an STL file into the text area.\n");
			textarea.append(" - Select 'Read' from the File menu.\n");
			textarea.append(" Once the model appears:\n");
			textarea.append(" - Drag the mouse with the left mouse button to rotate the object.\n");
			textarea.append(" - Hold the 'Alt' key while dragging the mouse to zoom in and out.\n");
			textarea.append(" - Drag the mouse with the right mouse button to pan.\n");
        } else if (cmd.equals("about")) {
			textarea.append("*****************************************************************************************************\n");
			textarea.append(" This program is being developed by Alex Sample, Jordan Example, & Casey Placeholder\n");
			textarea.append(" Dr. Pat Demo's ME6104:Fundamentals of CAD course - Spring 2001\n");
			textarea.append(" Example Design Laboratory, Example Institute of Technology - Example City\n");
			textarea.append("*****************************************************************************************************\n");
        }
	} 


// Reads in file, locates vertices and normals, creates corresponding objects.
// Sends the vectors to draw create and render methods for individual triangles

	public void readFile() {

		textarea.append("\nLoading .");
		// The whole text area is parsed, including the "Loading ." progress text and any earlier
		// output; of these, only the pasted STL lines contain "vertex" or "facet normal".
		String stlfile = textarea.getText();
		StringTokenizer st = new StringTokenizer (stlfile, "\n");

		numverts = 0;
		String aLine = "";

		// Count # of vertices, e.g., tracks 'vertex'
		while (st.hasMoreTokens()) {
			aLine = st.nextToken();
			// Any line containing "vertex" is counted, including "endvertex" or text in a solid
			// name, so this count must match the lines parsed below or the arrays go out of
			// bounds.
			if (aLine.indexOf("vertex") != -1) numverts++;
		}

		tricoords = new Point3f[numverts]; 
		normals = new Vector3f[numverts];
		// Reset for every read so a smaller model gets a frustum sized to itself, not to the
		// previous one.
		bigpoint = 0;		// reinitialize - important because, unless the vertex is
							// the high absolute value for the whole model, the bigpoint
							// will already be initialized to that value, and the view frustrum
							// will be too tight
		String vert1, vert2, vert3; 
		int endat; int startat;
		int vert_count = 0;
		int norm_count = 0;
		aLine = "";

		st = new StringTokenizer(stlfile, "\n");	// recycle stringtokenizer for a new run - reinitialized
		while (st.hasMoreTokens()) {
			aLine = st.nextToken();
			if (aLine.indexOf("vertex") != -1) {
				startat = aLine.indexOf("vertex"); 
				// Assumes exactly one separator after the keyword, so the first number starts 7
				// characters past the start of "vertex"; searching from +8 skips at least one
				// character of that number, including a leading minus sign.
				endat = aLine.indexOf(" ", startat+8); 
				vert1	= aLine.substring(startat+7, endat);
				float vert1_flt = Float.parseFloat(vert1);			//  creates vertex 1 vertices
				// bigpoint tracks the largest absolute coordinate on any axis, e.g. vertices (1,
				// -4, 2) and (3, 0, 0) give 4, which sizes the view frustum.
				if (bigpoint < Math.abs(vert1_flt)) bigpoint = Math.abs(vert1_flt);
				startat = endat + 1; 
				// The next space is searched from one past the start of the second number, which
				// must be followed by a single space, with the third number running to the end of
				// the line.
				endat = aLine.indexOf(" ", startat+1);
				vert2	= aLine.substring(startat, endat);
				float vert2_flt = Float.parseFloat(vert2);			//  creates vertex 2 vertices
				if (bigpoint < Math.abs(vert2_flt)) bigpoint = Math.abs(vert2_flt);
				startat = endat + 1; 
				vert3	= aLine.substring(startat);
				float vert3_flt = Float.parseFloat(vert3);			//  creates vertex 3 vertices
				if (bigpoint < Math.abs(vert3_flt)) bigpoint = Math.abs(vert3_flt);
				tricoords[vert_count] 		= new Point3f(vert1_flt, vert2_flt, vert3_flt);
				
				textarea.append(" .\n");
				vert_count++;
			}
			// Each "facet normal" line is copied into three slots, one per vertex of that facet,
			// so normals stays index-aligned with tricoords; this assumes every facet has exactly
			// three vertex lines.
			if (aLine.indexOf("facet normal") != -1) {
				startat = aLine.indexOf("normal"); 
				endat = aLine.indexOf(" ", startat+8); 
				String norm1	= aLine.substring(startat+7, endat);
				float norm1_flt = Float.parseFloat(norm1);			//  creates normal vector
				startat = endat + 1; 
				endat = aLine.indexOf(" ", startat+1);
				String norm2	= aLine.substring(startat, endat);
				float norm2_flt = Float.parseFloat(norm2);			//  creates normal vector					
				startat = endat + 1;
				String norm3	= aLine.substring(startat);
				float norm3_flt = Float.parseFloat(norm3);			//  creates normal vector
				normals[norm_count] = new Vector3f(norm1_flt, norm2_flt, norm3_flt);
				// Throws ArrayIndexOutOfBounds if normal lines outnumber vertex lines divided by
				// three.
				normals[norm_count+1] = new Vector3f(norm1_flt, norm2_flt, norm3_flt);
				normals[norm_count+2] = new Vector3f(norm1_flt, norm2_flt, norm3_flt);
				textarea.append(" .\n");
				norm_count = norm_count + 3;
			}
		}	// while st

		draw.createScene(bigpoint);
		draw.render(rendercheck, numverts, tricoords, normals);

	}	// readFile


// System-calculated normals are added to a new vector; they are then checked
// against the normals supplied in the STL file.

	public void normCheck() {

		crossf = new Vector3f[numverts];
		int i = 0;
		int j = 0;
		int k = 0;
		int errorcount = 0;
		int correctcount = 0;

		// Reads vertices three at a time, so numverts must be a multiple of three; readFile must
		// have run first or tricoords is null.
		while (i < numverts) {
			Vector3f pt1 = new Vector3f(tricoords[i++]); 
			Vector3f pt2 = new Vector3f(tricoords[i++]); 
			Vector3f pt3 = new Vector3f(tricoords[i++]);
			Vector3f edge1 = new Vector3f();
			// The normal is (p2 - p1) x (p3 - p1), following the counter-clockwise vertex order of
			// STL; e.g. (0,0,0), (1,0,0), (0,1,0) gives (0,0,1).
			edge1.sub(pt2, pt1);
			Vector3f edge2 = new Vector3f();
			edge2.sub(pt3, pt1);
			Vector3f cross = new Vector3f();
			cross.cross(edge1, edge2);
			// A degenerate triangle yields a zero vector, and normalizing it produces NaN
			// components that never match.
			cross.normalize();
			crossf[k++] = new Vector3f(cross);
			crossf[k++] = new Vector3f(cross);
			crossf[k++] = new Vector3f(cross);
			
			// Compared within a tolerance that absorbs a file normal printed to six decimals.
			if (crossf[k-1].epsilonEquals(normals[j], 1e-4f)) {
				correctcount++;
			} else {
				textarea.append("*** Normals don't match!! ***\n");
				textarea.append(" Given vector value: "+normals[j]+"\n"); 
				textarea.append(" Calculated vector value: "+crossf[k-1]+"\n"); 
				errorcount++;
			}
			j = j + 3;
		}	// while i
	
		textarea.append("------------------------------------------\n");
		textarea.append("Total number of matching normals: "+correctcount+"\n");
		textarea.append("Total number of mismatched normals: "+errorcount+"\n");
		textarea.append("------------------------------------------\n");
	
	}	// normCheck



// Redraws the image with its own newly calculated normals.

	public void normDraw() {

		normCheck();	// fills crossf from the model now read
		draw.detachBG();
		draw.createScene(bigpoint);
		draw.render(rendercheck, numverts, tricoords, crossf);

	}	// normDraw

}

/*
 * Shows one tree node's map in a Swing panel: the node's background image is scaled to fit, the
 * children from getChildrenUPS are drawn as labelled icons, and the child folders are drawn as
 * coloured folder icons. setArea selects the node, loads and caches its images, rebuilds the icon
 * array and redraws, and it must run before the first paint because paint reads img, icon and
 * folderView. Node positions are stored in image pixels, while paintBackground computes the drawn
 * map size. select, checkPortal and move use that size to convert between stored and on-screen
 * coordinates. Mouse presses select or monitor nodes, drags move them, a double click opens a
 * folder, and two popup menus act on a node or on the empty map.
 */
package com.galberio.graph;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import com.galberio.util.ExampleFileFilter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;

/**
 * Mappa Grafica
 * Ogni JTreeNode possiede una mappa grafica composta da immagine (o cartella)
 * 
 */
public class MapPane extends javax.swing.JPanel {

	/**
	 * Only gates console traces in the mouse handlers.
	 */
	static boolean debug_Active = false;

	public static final boolean PAINT_NEW = true;

	/**
	 * paint picks one of these four folder images from the folder's red or yellow state, or from
	 * UPSnmp.USE_GREEN_FOR_OK.
	 */
	Image folder_blu = new ImageIcon(UPSnmp.class.getResource(
			"img/32/folder_blu.png")).getImage();
	Image folder_verde = new ImageIcon(UPSnmp.class.getResource(
			"img/32/folder_verde.png")).getImage();
	Image folder_warning = new ImageIcon(UPSnmp.class.getResource(
			"img/32/folder_giallo.png")).getImage();
	Image folder_emergency = new ImageIcon(UPSnmp.class.getResource(
			"img/32/folder_rosso.png")).getImage();

	/**
	 * Static, so all panels share it; keyed by the resolved path, and setArea runs preloadImages
	 * only while it is empty.
	 */
	private static Hashtable<String, Image> imgcache = new Hashtable<String, Image>();

	Image img;
	Image imgfly;

	int anim = 0;
	boolean paintAnim = false;
	boolean prePaintAnim = false;
	boolean drawActiveRectangle = false;

	SnmpTreeNode flying2;

	boolean resizating = false;

	SnmpTreeNode resizated;

	public DefaultTreeModel treeModel;

	/**
	 * Children of folderView, rebuilt by setArea and read by select and paint; null until setArea
	 * has run.
	 */
	SnmpTreeNode icon[];

	SnmpTreeNode folderView;
	SnmpTreeNode monitored;

	/**
	 * Node under the last mouse press, or null on empty map; move drags it.
	 */
	SnmpTreeNode selected;
	SnmpTreeNode flying;

	int backgroundReferenceWidth = 0;
	int backgroundReferenceHeight = 0;

	/**
	 * jpop opens over a node and jpopdesk over the empty map; both are filled the first time
	 * loadImage runs.
	 */
	JPopupMenu jpop = new JPopupMenu();
	JPopupMenu jpopdesk = new JPopupMenu();
	JMenuItem upone;

	int currentX;
	int currentY;

	/**
	 * Offset from the icon's drawn corner to the press point, set by select so a drag keeps the
	 * grab point under the cursor.
	 */
	int gainX;
	int gainY;

	UPSnmp m;

	/**
	 * Scale factor and sizes set by paintBackground: an image of 1600x1200 in an 800x800 panel
	 * gives ratios 2 and 1.5, so 2 is chosen and the drawn size is 800x600.
	 */
	double rapportoScelto = 0;
	double mapOriginal_x = 0;
	double mapOriginal_y = 0;
	double mapDrawn_x = 0;
	double mapDrawn_y = 0;

	private void preloadImages() {
		// Preload img
		Enumeration<SnmpTreeNode> e = ((SnmpTreeNode) treeModel.getRoot()).preorderEnumeration();
		while (e.hasMoreElements()) {
			SnmpTreeNode n = e.nextElement();
			loadImage(n.img);
		}

		// Adds the press and release handlers only when the panel has no mouse listener yet.
		if (getMouseListeners().length == 0) {
			addMouseListener(new java.awt.event.MouseListener() {

				@Override
				public void mouseEntered(MouseEvent me) {
				}

				@Override
				public void mouseExited(MouseEvent me) {
				}

				@Override
				public void mouseClicked(MouseEvent me) {
				}

				@Override
				public void mousePressed(MouseEvent me) {
					if (me.getClickCount() >= 2) {
						if (select(me.getX(), me.getY()) != null) {
							if (debug_Active)
								System.out.println("doubleclick");
							// selected still holds the node stored at the end of the first press
							// of this double click, which hit the same spot.
							monitored = selected;
							m.prioritySelect(selected, true);
							if (monitored.isDummy()) {
								MapPane.this.repaint();
							}
						}

					} else if (me.getClickCount() == 1) {
						if (select(me.getX(), me.getY()) != null) {
							if (debug_Active)
								System.out.println("singleclick");
						}
					}

					// Popup on press covers platforms whose trigger is the press; "up one" is
					// enabled only below the root.
					if (me.isPopupTrigger()) {
						upone.setEnabled(folderView != treeModel.getRoot());
						if (select(me.getX(), me.getY()) != null) {
							jpop.show(MapPane.this, me.getX(), me.getY());
							if (debug_Active)
								System.out.println("mousePressed / jpop.show");
						} else {
							jpopdesk.show(MapPane.this, me.getX(), me.getY());
							if (debug_Active)
								System.out.println("mousePressed / jpopdesk.show");
						}
					}

					// Reassigned on every press, so a drag that starts on empty map leaves nothing
					// selected and move only records the cursor.
					selected = select(me.getX(), me.getY());
				}

				@Override
				public void mouseReleased(MouseEvent me) {
					// Popup on release covers platforms whose trigger is the release; otherwise a
					// second click opens the folder under the cursor.
					if (me.isPopupTrigger()) {
						upone.setEnabled(folderView != treeModel.getRoot());
						if (select(me.getX(), me.getY()) != null) {
							jpop.show(MapPane.this, me.getX(), me.getY());
						} else {
							jpopdesk.show(MapPane.this, me.getX(), me.getY());
						}
					} else if (me.getClickCount() == 2) {

						checkPortal(me.getX(), me.getY());
					}
				}
			});
		}
		addMouseMotionListener(new java.awt.event.MouseMotionListener() {

			@Override
			public void mouseMoved(MouseEvent me) {
			}

			@Override
			public void mouseDragged(MouseEvent me) {
				MapPane.this.move(me.getX(), me.getY());
				MapPane.this.repaint();
			}
		});
	}

	private Image loadImage(String name) {

		// The menu count doubles as a once-only flag, so the menu items are not added again on
		// later loads.
		if (jpop.getComponentCount() == 0) {
			JMenuItem mi;
			jpop.add(mi = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("connect")));
			mi.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					monitored = selected;
					m.prioritySelect(selected, true);
					MapPane.this.repaint();
				}
			});
			jpop.add(mi = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("pop5")));
			mi.addActionListener(new java.awt.event.ActionListener() {

				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					((ManagerUI) (ManagerUI) MapPane.this.getRootPane().getParent()).deleteNodo(selected);
					// Rebuilds the icon array so the deleted node stops being drawn and
					// hit-tested.
					setArea(folderView, MapPane.this.treeModel);
				}
			});
			jpopdesk.add(upone = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("upone")));
			upone.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent ev) {
					flying2 = folderView;
					// Switches the background to the parent's map at once, then a separate thread
					// passes the parent to ManagerUI's address bar and tree selection.
					img = getImage(((SnmpTreeNode) MapPane.this.folderView.getParent()).img);
					imgfly = getImage(flying2.img);
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							SnmpTreeNode ft = (SnmpTreeNode) MapPane.this.folderView.getParent();
							((ManagerUI) (ManagerUI) MapPane.this.getRootPane().getParent()).updateAddressBar(ft.getTreeAddress());
							((ManagerUI) (ManagerUI) MapPane.this.getRootPane().getParent()).jtreeNav.getSelectionModel().setSelectionPath(
									ft.getTreePath());
						}
					});
					t.start();
				}
			});
			jpopdesk.add(mi = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("newfolder")));
			mi.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					((ManagerUI) MapPane.this.getRootPane().getParent()).nuovaCartella(folderView);
				}
			});
			jpopdesk.add(mi = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("new")));
			mi.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					((ManagerUI) MapPane.this.getRootPane().getParent()).aggiungiNodo(MapPane.this);
				}
			});
			jpopdesk.add(mi = new JMenuItem(ResourceBundle.getBundle("i18n/ManagerBundle").getString("changebackground")));
			mi.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					JFileChooser chooser = new JFileChooser();
					// The dialog starts in the relative img directory and lists gif and jpg files;
					// the chosen path becomes the folder's map and setArea reloads it.
					chooser.setCurrentDirectory(new File("img"));
					ExampleFileFilter filter = new ExampleFileFilter();
					filter.addExtension("gif");
					filter.addExtension("jpg");
					filter.setDescription(ResourceBundle.getBundle("i18n/ManagerBundle").getString("images"));
					chooser.setFileFilter(filter);
					int returnVal = chooser.showOpenDialog(MapPane.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						folderView.img = chooser.getSelectedFile().getPath();
						setArea(folderView, MapPane.this.treeModel);
					}
				}
			});
		}

		return getImage(name);
	}

	public Image getImage(String name) {
		// A null name or a path that is not a file falls back to img/mapnotfound.jpg under
		// user.dir, so every missing map shares one cache entry.
		if (name == null)
			name = System.getProperty("user.dir") + "/img/mapnotfound.jpg";
		if (!new File(name).isFile())
			name = System.getProperty("user.dir") + "/img/mapnotfound.jpg";
		if (imgcache.containsKey(name)) {
			return imgcache.get(name);
		} else {
			// Only a cache miss updates the splash text and notifies DesktopLoader;
			// Toolkit.getImage loads lazily, so the size can read -1 until loading ends.
			com.galberio.awt.Splash.loadingString = "Loading map " + name;
			Toolkit t = Toolkit.getDefaultToolkit();
			Image img = t.getImage(name);
			imgcache.put(name, img);
			com.galberio.server.web.DesktopLoader.loadImage(name);
			return img;
		}
	}

	/**
	 * Sets the monitored node.
	 * 
	 * @param monitored
	 *            the node being monitored.
	 */
	public void setMonitored(SnmpTreeNode monitored) {
		this.monitored = monitored;
	}

	public void setManager(UPSnmp m) {
		this.m = m;
	}

	/**
	 * Sets the new map area
	 * 
	 * @param area
	 *            the SnmpTreeNode corresponding to the desired area
	 */
	public void setArea(SnmpTreeNode area, DefaultTreeModel treeModel) {
		// Stores the model first because preloadImages reads its root.
		this.treeModel = treeModel;
		if (MapPane.imgcache.isEmpty()) {
			preloadImages();
		}
		
		img = loadImage(area.img);
		
		// Building an ImageIcon waits for the image through a MediaTracker, so the sizes read next
		// are normally known.
		ImageIcon i = new ImageIcon(img);
		
		mapOriginal_x = img.getWidth(this);
		mapOriginal_y = img.getHeight(this);
		
		folderView = area;

		// Removes any child components and clears flying before the icon array is rebuilt for the
		// new area.
		removeAll();
		flying = null;
		Vector<SnmpTreeNode> nodes = area.getChildrenUPS();
		Enumeration<SnmpTreeNode> e = nodes.elements();

		icon = new SnmpTreeNode[nodes.size()];

		int count = 0;
		while (e.hasMoreElements()) {
			SnmpTreeNode u = (SnmpTreeNode) e.nextElement();

			icon[count] = u;

			// Position as a percentage of the image size, e.g. x 400 on a 1600-wide image gives
			// 25.
			icon[count].percentX = (float) ((float) icon[count].x / mapOriginal_x * 100);
			icon[count].percentY = (float) ((float) icon[count].y / mapOriginal_y * 100);
			count++;
		}
			
		MapPane.this.repaint();
	}

	/**
	 * Opens the folder whose portal is at the passed location, if any
	 * 
	 * @param x
	 *            the x Coordinate
	 * @param y
	 *            the y Coordinate
	 */

	void checkPortal(int x, int y) {
		// Scales each folder's stored corner to drawn pixels and tests a 48-pixel box with strict
		// bounds; the first hit becomes the new area.
		Object o[] = folderView.getChildrenFolder();
		for (int i = 0; i < o.length; i++) {
			flying2 = (SnmpTreeNode) o[i];
			imgfly = getImage(flying2.img);
			int xIconPoint = (int) (flying2.x / mapOriginal_x * mapDrawn_x);
			int yIconPoint = (int) (flying2.y / mapOriginal_y * mapDrawn_y);
			if (xIconPoint < x && yIconPoint < y && x < xIconPoint + 48 && y < yIconPoint + 48) {
				setArea(flying2, this.treeModel);
				this.repaint();
				break;
			}
		}
	}

	/**
	 * Returns the folder whose portal is at the passed location, or null
	 * 
	 * @param x
	 *            the x Coordinate
	 * @param y
	 *            the y Coordinate
	 */

	SnmpTreeNode checkPortal(int x, int y, Object ox) {
		// Compares the stored coordinates without scaling, so it matches drawn positions only at
		// scale 1; ox is not read.
		Object o[] = folderView.getChildrenFolder();
		for (int i = 0; i < o.length; i++) {
			SnmpTreeNode f = (SnmpTreeNode) o[i];
			if (f.x < x && f.y < y && x < f.x + 48 && y < f.y + 48) {
				return f;
			}
		}
		return null;
	}

	public SnmpTreeNode select(int x, int y) {
		// Children from getChildrenUPS are tested before folders, each with a 40-pixel box, and
		// the first match in array order wins. With x 400, original width 1600 and drawn width
		// 800, the corner is 200, so a click at 210 hits and gainX becomes 10.
		for (int i = 0; i < icon.length; i++) {
			
			int xIconPoint = (int) (icon[i].x / mapOriginal_x * mapDrawn_x);
			int yIconPoint = (int) (icon[i].y / mapOriginal_y * mapDrawn_y);

			if (xIconPoint < x && yIconPoint < y && x < xIconPoint + 40 && y < yIconPoint + 40) {
				gainX = x - xIconPoint;
				gainY = y - yIconPoint;
				return icon[i];
			}
		}
		// guardo nelle cartelle se qualcuna corrisponde
		for (SnmpTreeNode fold : folderView.getChildrenFolder()) {
		
			int xIconPoint = (int) (fold.x / mapOriginal_x * mapDrawn_x);
			int yIconPoint = (int) (fold.y / mapOriginal_y * mapDrawn_y);

			if (xIconPoint < x && yIconPoint < y && x < xIconPoint + 40 && y < yIconPoint + 40) {
				gainX = x - xIconPoint;
				gainY = y - yIconPoint;
				return fold;
			}
		}
		return null;
	}

	@Override
	public void move(int x, int y) {
		// Records the cursor even when nothing is selected.
		currentX = x;
		currentY = y;

		if (selected == null) {
			return;
		}
		
		// Clamps the drawn corner to 0 through drawn size minus 32, then converts it to image
		// pixels. With drawn width 800 and original width 1600, cursor 300 and gain 10 give 290,
		// stored as 580.
		selected.x = (x - gainX);
		selected.y = (y - gainY);

		if (selected.x < 0)
			selected.x = 0;
		if (selected.y < 0)
			selected.y = 0;

		if (selected.x > mapDrawn_x - 32)
			selected.x = (int) (mapDrawn_x - 32);
		if (selected.y > mapDrawn_y - 32)
			selected.y = (int) (mapDrawn_y - 32);
		
		selected.x = (int) (selected.x/mapDrawn_x * mapOriginal_x);
		selected.y = (int) (selected.y/mapDrawn_y * mapOriginal_y);

		MapPane.this.repaint();
	}

	public void paintBackground(Graphics g) {

		// Taking the larger of the two ratios makes the whole image fit while keeping its aspect;
		// it is drawn from the top-left corner. The image sizes are also refreshed here on every
		// paint.
		double rw = 1.0 * img.getWidth(this) / this.getWidth();
		double rh = 1.0 * img.getHeight(this) / this.getHeight();

		rapportoScelto = rw;
		if (rapportoScelto < rh) {
			rapportoScelto = rh;
		}

		mapOriginal_x = img.getWidth(this);
		mapOriginal_y = img.getHeight(this);
		mapDrawn_x = mapOriginal_x / rapportoScelto;
		mapDrawn_y = mapOriginal_y / rapportoScelto;
	
		g.drawImage(img, 0, 0, (int) mapDrawn_x, (int) mapDrawn_y, null);
	}

	/**
	 * smallFont is used for icon labels; defFont is captured from the first Graphics and restored
	 * before folder labels.
	 */
	Font smallFont = new Font("Dialog", Font.PLAIN, 9);
	Font defFont;

	@Override
	public void paint(Graphics g) {
		Graphics2D gx = (Graphics2D) g;
		gx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gx.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		gx.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		if (defFont == null)
			defFont = g.getFont();

		g.setColor(Color.white);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		paintBackground(g);

		g.setFont(smallFont);

		int defaultX = 0;
		int defaultY = 0;
		int defaultStepXY = 40;

		// Icons are drawn from last to first, and the folders drawn afterwards sit on top.
		for (int i = icon.length - 1; i >= 0; i--) {
			
			int xIconPoint = (int) (icon[i].x / mapOriginal_x * mapDrawn_x);
			int yIconPoint = (int) (icon[i].y / mapOriginal_y * mapDrawn_y);

			// A node with both coordinates under 40 gets a grid slot of 8 per row, 40 apart. For i
			// 10 that gives x 120 and y 160 in image pixels, and the new spot shows on the next
			// paint because the drawn point was computed before.
			if (icon[i].x < 40 && icon[i].y < 40) {
				icon[i].x = 40 + i % 8 * 40;
				icon[i].y = 80 + ((i - i % 8) / 8 + 1) * 40;
			}

		
			icon[i].percentX = (float) ((float) icon[i].x / mapOriginal_x * 100);
			icon[i].percentY = (float) ((float) icon[i].y / mapOriginal_y * 100);
			
			// inizializzando...
			if (mapOriginal_x < 1 || mapOriginal_y < 1) {
				xIconPoint = defaultX;
				yIconPoint = defaultY;
				icon[i].x = defaultX;
				icon[i].y = defaultY;
				defaultY += defaultStepXY;
				if (defaultY > 200) {
					defaultY = 0;
					defaultX += defaultStepXY;
				}
			}
			
			// An icon that would fall past the drawn edge minus 32 is moved into the column
			// layout. The y value steps by 40, and once it passes 200 it returns to 0 and x moves
			// 40 to the right. The new x and y are stored directly as coordinates.
			if (xIconPoint > mapDrawn_x - 32 || yIconPoint > mapDrawn_y - 32) {
				xIconPoint = defaultX;
				yIconPoint = defaultY;
				icon[i].x = defaultX;
				icon[i].y = defaultY;
				defaultY += defaultStepXY;
				if (defaultY > 200) {
					defaultY = 0;
					defaultX += defaultStepXY;
				}
			}
			
			// Offsetting the label by half its width minus 20 centres it on the 40-pixel icon, and
			// a white copy one pixel lower and to the right gives a shadow.
			int width = (int) (g.getFontMetrics().getStringBounds(icon[i].getName(), g).getWidth() / 2) - 20;
			g.drawImage(icon[i].icon.getImage(), xIconPoint, yIconPoint, this);
			g.setColor(Color.white);
			g.drawString(icon[i].getName(), xIconPoint + 1 - width, yIconPoint + 41);
			g.setColor(Color.black);
			g.drawString(icon[i].getName(), xIconPoint - width, yIconPoint + 40);

			// The monitored node gets a rounded frame and a progress bar of percent/2 pixels, so
			// 100 percent fills 50 of the 54-pixel box; a value of 0 shows Idle instead.
			if (monitored == icon[i]) {
				g.drawRoundRect(xIconPoint - 2 - width, yIconPoint - 2, 44 + width * 2, 44 + 6, 5, 5);

				g.setColor(Color.white);
				g.fillRect(xIconPoint - 9, yIconPoint - 17, 54, 12);

				g.setColor(Color.green);
				g.fillRect(xIconPoint - 7, yIconPoint - 15, icon[i].percent / 2, 8);

				g.setColor(Color.black);

				if (icon[i].percent == 0) {
					g.setColor(Color.lightGray);
					g.fillRect(xIconPoint - 9, yIconPoint - 17, 54, 12);
					g.setColor(Color.black);
					g.drawString("Idle...", xIconPoint - 7, yIconPoint - 8);
				} else {
					g.setColor(Color.white);
					g.fillRect(xIconPoint - 9, yIconPoint - 17, 54, 12);
					g.setColor(Color.green);
					g.fillRect(xIconPoint - 7, yIconPoint - 15, icon[i].percent / 2, 8);
					g.setColor(Color.black);

					g.drawString(icon[i].percent + " %", xIconPoint - 7, yIconPoint - 8);
				}
				// The short state text sits in a white box centred 16 pixels right of the icon
				// corner, 50 pixels below it.
				String sTestoExtra = " " + icon[i].GetShortStateDescription() + " ";
				int width_sTestoExtra = (int) g.getFontMetrics().getStringBounds(sTestoExtra, g).getWidth();
				int height_sTestoExtra = (int) g.getFontMetrics().getStringBounds(sTestoExtra, g).getHeight();

				g.setColor(Color.white);
				g.fillRect(xIconPoint - width_sTestoExtra / 2 + 16, yIconPoint + 50, width_sTestoExtra, height_sTestoExtra);

				g.setColor(Color.black);
				g.drawString(sTestoExtra, xIconPoint - width_sTestoExtra / 2 + 16, yIconPoint + 50 + 9);

			}
		}

		g.setFont(defFont);

		// Counts only drawn folders and starts at 1, so the first folder with an unset position
		// goes to x 40, y 40, and the eighth wraps to x 0, y 80.
		Integer fingCounter = 0;
		for (Object fling : folderView.getChildrenFolder()) {
			SnmpTreeNode fing = (SnmpTreeNode) fling;
			if (fing != flying) {
				fingCounter++;
				int xIconPoint = (int) (fing.x / mapOriginal_x * mapDrawn_x);
				int yIconPoint = (int) (fing.y / mapOriginal_y * mapDrawn_y);

				if (fing.x < 40 && fing.y < 40) {
					fing.x = fingCounter % 8 * 40;
					fing.y = ((fingCounter - fingCounter % 8) / 8 + 1) * 40;
				}
				
				fing.percentX = (float) ((float) fing.x / mapOriginal_x * 100);
				fing.percentY = (float) ((float) fing.y / mapOriginal_y * 100);
				
				// inizializzando...
				if (mapOriginal_x < 1 || mapOriginal_y < 1) {
					xIconPoint = defaultX;
					yIconPoint = defaultY;
					fing.x = defaultX;
					fing.y = defaultY;
					defaultY += defaultStepXY;
					if (defaultY > 200) {
						defaultY = 0;
						defaultX += defaultStepXY;
					}
				}
				
				if (xIconPoint > mapDrawn_x - 32 || yIconPoint > mapDrawn_y - 32) {
					xIconPoint = defaultX;
					yIconPoint = defaultY;
					fing.x = defaultX;
					fing.y = defaultY;
					defaultY += defaultStepXY;
					if (defaultY > 200) {
						defaultY = 0;
						defaultX += defaultStepXY;
					}
				}
				
				g.setColor(Color.WHITE);
				int width = (int) (g.getFontMetrics().getStringBounds(fing.getName(), g).getWidth() / 2);
				g.drawString(fing.getName(), xIconPoint + 16 - width + 1, yIconPoint + 43);
				g.setColor(Color.BLACK);
				g.drawString(fing.getName(), xIconPoint + 16 - width, yIconPoint + 42);

				// Red outranks yellow; only a folder with neither gets the green or blue image, as
				// the flag chooses.
				if (fing.containsRed()) {
					g.drawImage(folder_emergency, xIconPoint, yIconPoint, this);
				} else {
					if (fing.containsYellow()) {
						g.drawImage(folder_warning, xIconPoint, yIconPoint, this);
					} else {
						if (UPSnmp.USE_GREEN_FOR_OK) {
							g.drawImage(folder_verde, xIconPoint, yIconPoint, this);
						} else {
							g.drawImage(folder_blu, xIconPoint, yIconPoint, this);
						}
					}
				}

			}
		}
	}

	public void addRielloTreeNode(SnmpTreeNode r) {
		SnmpTreeNode parent;
		// The new node becomes the first child of a dummy folderView. Otherwise it takes
		// folderView's index under folderView's parent, which moves folderView down one place.
		// With no folderView it is appended under the root.
		SnmpTreeNode lastItem = folderView;
		int newIndex;

		if (lastItem != null) {
			if (lastItem.isDummy()) {
				parent = lastItem;
				newIndex = 0;
			} else {
				parent = (SnmpTreeNode) lastItem.getParent();
				newIndex = parent.getIndex(lastItem);
			}
			if (parent == null) {
				parent = (SnmpTreeNode) treeModel.getRoot();
				lastItem = null;
			}
		} else {
			parent = (SnmpTreeNode) treeModel.getRoot();
			newIndex = treeModel.getChildCount(parent);
		}

		// adesso lo posso anche mettere
		treeModel.insertNodeInto(r, parent, newIndex);
		// Rebuilds the current map so the inserted node appears.
		setArea(folderView, MapPane.this.treeModel);
	}
}

/*
 * Shows a full-screen Swing window that browses a folder tree as a paged grid of buttons over a
 * 16:9 background, with the layout read from each folder's DuneFolder settings. Each folder load
 * builds a MonSwingWorker: its constructor resets the shared state, doInBackground fills butWalls
 * with one button per subfolder followed by one per configured item, and done() installs the
 * background and calls calcul() then refreshButton(true). The single int position, a row-major
 * grid index, is shared by clicks, arrow keys, the mouse wheel and paging. Opening a folder pushes
 * the current folder path and position onto parallel lists; backInterface pops both to return.
 * While a load runs, panelGlass covers the window and blocks input.
 */
package fr.sd.prog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class InterfaceYadis {
	/**
	 * Compared with an item's caption: a caption equal to this opens the item's media file instead
	 * of browsing into it.
	 */
	protected static final String PLAY = "Play";
	/**
	 * Compared with a subfolder's media action: only this value leads to browsing; any other
	 * action opens the file.
	 */
	protected static final String BROWSE = "browse";
	
	/**
	 * Loads one folder off the event thread and builds its button matrix; done() then lays the
	 * grid out on screen.
	 */
	class MonSwingWorker extends
	SwingWorker<BufferedImage, Void> {
		private BufferedImage imageBG;
		/**
		 * The constructor writes the outer class's position, folder and caption and returns to the
		 * first page row; it runs the background load only when arrow_left_right is false.
		 */
		public MonSwingWorker(File currentF, int pos) {
			InterfaceYadis.this.position = pos;
			InterfaceYadis.this.currentFolder = currentF;
			InterfaceYadis.this.itemCaption = "";
			InterfaceYadis.this.start_grid_pos_row= 0;
			// Disables the components and shows the glass overlay before execute(), so the old
			// grid cannot be clicked while the new one is built.
			if (!InterfaceYadis.this.arrow_left_right){
				InterfaceYadis.disableAllComponents(lp);
				panelGlass.setVisible(true);
				lbl.setVisible(false);
				// The spinner appears only if the load is still running after 600 ms, so fast
				// loads do not flash it.
				Timer timer = new Timer(600, new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						if (!isDone())
							lbl.setVisible(true);
						}
					});
				timer.setRepeats(false);
				timer.start();
				this.execute();
			}
			
		}

		/**
		 * Reads the folder's grid size, content box, background and item arrays, then builds
		 * butWalls in row-major order; the returned image is picked up again in done().
		 */
		@Override
		public BufferedImage doInBackground() {
			File file;
			
			if (!InterfaceYadis.this.arrow_left_right) {
				BufferedImage imageIcon = null;

				// Each load replaces col, row and content_box, so the geometry in calcul() follows
				// the folder being shown.
				DuneFolder duneFolder = new DuneFolder(currentFolder.getPath());
				String background = duneFolder.getBackgroundPath();
				col = duneFolder.getNumCols();
				row = duneFolder.getNumRows();
				content_box= duneFolder.getContentBox();
				String paint_icon_selection_box = duneFolder.getPaintIconSelectionBox(); 
				// A folder without its own selection-box setting takes the one read from the root
				// interface folder in the constructor.
				if (paint_icon_selection_box.isEmpty())
					paint_icon_selection_box=AllChildrenPaintIconSelectionBox;
				
				String[] item_caption = duneFolder.getItemCaption();
				String[] item_media_url = duneFolder.getItemMediaUrl();
				String[] item_icon_path = duneFolder.getItemIconPath();
				String[] item_icon_sel_path = duneFolder.getItemIconSelPath();
				float[] item_icon_scale_factor = duneFolder.getItemIconScaleFactor();
				float[] item_icon_sel_scale_factor = duneFolder.getItemIconSelScaleFactor();
				String[] system_files = duneFolder.getSystemFiles();
				
				String fileMediaUrlTemp;
				// Liste des sous-dossiers
				File[] files = currentFolder.listFiles();
				// Only directories count as entries, and names listed as system files are skipped.
				dirs = new ArrayList<FileInfo>();
				if (files != null) {
					for (File file_temp : files) {
						if (file_temp.isDirectory() && !Arrays.asList(system_files).contains(file_temp.getName())) {
							dirs.add(new FileInfo(file_temp.getName(),
									currentFolder.getPath(), file_temp.getAbsolutePath()));
						}
					}
				}
				// position_max is the last valid grid index: subfolders come first, then items.
				// With 3 subfolders and 2 items it is 3-1+2 = 4, so indices 0 to 4.
				position_max=-1;
				if(dirs!=null) {
					position_max=dirs.size()-1;
				}
				if (item_media_url != null) {
					position_max+=item_media_url.length;
				}
				
				imageBG = null;
				BufferedImage imageCurrentIcon = null;
				// With an empty background setting imageBG stays null, and done() then keeps the
				// image already shown.
				if (!background.isEmpty()) {
					file = getConvertPath(background,false);
					if (file!=null && file.exists()) {
						try {
							imageBG = ImageIO.read(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else{
						try {
							// A background setting whose file cannot be found falls back to the
							// bundled silver image.
							imageBG = ImageIO.read(this.getClass().getResource("background_silver.png"));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (dirs!=null || item_media_url != null){
					int pos_row=0,pos_col=0,item_count= 0;
					// Row count is rounded up, so the last row may be partly empty: 5 entries with
					// col 3 give 2 rows, and slot [1][2] stays null.
					gridMaxi=row*col-1;
					fileMediaUrlTemp = null;
					butWalls = new MyJButtonInterface[(int) Math.ceil((position_max+1)/(double)col)][col];
					for (int i=0;i<=position_max;i++){
						// These finals keep each button's own cell for the listeners below,
						// because pos_row and pos_col keep changing in the loop.
						final int curRow = pos_row, curCol = pos_col;
						butWalls[pos_row][pos_col] = new MyJButtonInterface();
						butWalls[pos_row][pos_col].addMouseListener(BackMiddleClic);
						File fileIcon = null, fileIconSel = null;
						itemCaption = "";
						// Subfolder entry: icon paths and scale factors come from the subfolder's
						// own settings, with icon paths taken relative to that subfolder.
						if (dirs!=null&&i<dirs.size()){//Dossier
							DuneFolder duneFolderSub = new DuneFolder(currentFolder+File.separator+dirs.get(i).getName());
							String icon_path = duneFolderSub.getIconPath();
							String icon_sel_path = duneFolderSub.getIconSelPath();
							if (!icon_path.isEmpty())
								fileIcon = new File(currentFolder+File.separator+dirs.get(i).getName()+File.separator+icon_path);
							if (!icon_sel_path.isEmpty())
								fileIconSel = new File(currentFolder+File.separator+dirs.get(i).getName()+File.separator+icon_sel_path);
							butWalls[pos_row][pos_col].setIconScaleFactor(duneFolderSub.getIconScaleFactor());
							butWalls[pos_row][pos_col].setIconSelScaleFactor(duneFolderSub.getIconSelScaleFactor());
							butWalls[pos_row][pos_col].setPaintIconSelectionBox(paint_icon_selection_box);
						}
						else if(item_media_url!=null){
							// Item entry: item_count walks the item arrays separately from i,
							// because i also counts the subfolders before it.
							butWalls[pos_row][pos_col].setIconScaleFactor(item_icon_scale_factor[item_count]);
							butWalls[pos_row][pos_col].setIconSelScaleFactor(item_icon_sel_scale_factor[item_count]);
							butWalls[pos_row][pos_col].setPaintIconSelectionBox(paint_icon_selection_box);
							itemCaption= item_caption[item_count];
							fileIcon = !item_icon_path[item_count].isEmpty()?getConvertPath(item_icon_path[item_count],false):null;
							fileIconSel = !item_icon_sel_path[item_count].isEmpty() ?getConvertPath(item_icon_sel_path[item_count],false):null;
							fileMediaUrlTemp = item_media_url[item_count];
							item_count++;
						}
						// fileMediaUrlTemp stays null for subfolder buttons, since they are all
						// built before the first item sets it.
						final String fileMediaUrl = fileMediaUrlTemp ;
						final String caption = itemCaption;
						if (fileIcon != null && fileIcon.exists()) {
							imageIcon=ImageUtil.convertFileIcon(fileIcon);
							if (imageIcon!=null){
								butWalls[pos_row][pos_col].setImageIcon(imageIcon);
							}
						}
						if (fileIconSel != null && fileIconSel.exists()) {
							imageCurrentIcon=ImageUtil.convertFileIcon(fileIconSel);
							if (imageCurrentIcon!=null){
								butWalls[pos_row][pos_col].setIconSelect(imageCurrentIcon);
							}
						}
						// Clicking a button opens it: a subfolder either browses into a new
						// MonSwingWorker or opens a file, and an item plays or browses depending
						// on its caption.
						butWalls[pos_row][pos_col].addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// Clicks are ignored while the glass overlay is visible, that is
								// while a load is running.
								if (!panelGlass.isVisible()) {
									final String mediaUrl;
									arrow_left_right=false;
									// The clicked cell becomes the current position, which is also
									// what gets pushed for the way back.
									position=trouvePosition(curRow, curCol);
									if(dirs!=null&&position<dirs.size()){//Dossiers
										DuneFolder duneFolder = new DuneFolder(dirs.get(position).getPath());
										mediaUrl = duneFolder.getMediaUrl();
										if (!mediaUrl.isEmpty()) {
											String mediaAction = duneFolder.getMediaAction();
											if (mediaAction.equals(BROWSE)) {
												// A relative target is resolved from inside the
												// subfolder, so currentFolder is switched first and
												// put back if the target does not exist.
												if (mediaUrl.startsWith("../")) {//Navigation dans les sous-dossiers
													File currentFolderTemp = currentFolder;
													currentFolder=  new File(dirs.get(position).getPath());
													File file = getConvertPath(mediaUrl,true);
													if (file.exists()) {
														parentFolderArray.add(currentFolderTemp.getPath());
														position_mem.add(trouvePosition(curRow, curCol));
														new MonSwingWorker(file,0);
													}
													else 
														currentFolder=currentFolderTemp;
												}
												else{
													// Any other target is resolved with media rules,
													// which drop everything up to the first '@' or ':'.
													File file = getConvertPath(mediaUrl,true);
													if (file.exists()){
														playFile(file);
													}
												}
											} else {//Lecture de fichier
												File file = getConvertPath(mediaUrl,true);
												if (file.exists()){
													playFile(file);
												}
											}
										}
										else{//Navigation dans les sous-dossiers
											// Without a media URL the subfolder itself is opened,
											// and the current folder and position are pushed for
											// backInterface.
											File file = new File(dirs.get(position).getPath());
											if (file.exists()) {
												parentFolderArray.add(currentFolder.getPath());
												position_mem.add(position);
												new MonSwingWorker(file, 0);
											}
										}
									}
									else if(item_media_url!=null&&position-dirs.size()<item_media_url.length&&!fileMediaUrl.isEmpty()) {//Items
										// Items whose caption is "Play" open in the desktop's
										// default application; any other caption makes the item's
										// target the next folder to show.
										if (caption.equals(PLAY)) {//Lecture de fichier
											File file = getConvertPath(fileMediaUrl,true);
											if (file.exists()){
												playFile(file);
											}
										}
										else {//Navigation dans les sous-dossiers
											File file = getConvertPath(fileMediaUrl, true);
											if (file.exists()) {
												parentFolderArray.add(currentFolder.getPath());
												position_mem.add(trouvePosition(curRow, curCol));
												new MonSwingWorker(file, 0);
											}
										}
									}
								}
							}
							// Hands the file to the platform's default application and only prints
							// an I/O failure.
							private void playFile (File file){
								try {
									if (file != null && file.exists()) {
										Desktop
										.getDesktop()
										.open(file);
									}
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
						});
						// Arrow keys move focus between cells, keep position in step, and call
						// refreshButton(false) later so the page scrolls only when focus leaves
						// it.
						butWalls[pos_row][pos_col].addKeyListener(new KeyAdapter() {
							@Override
							public void keyPressed(KeyEvent e) {
								if (!panelGlass.isVisible()) {
									int code = e.getKeyCode();
									switch (code) {
									// At column 0, Left wraps to the last column of the
									// previous row.
									case KeyEvent.VK_LEFT:
										if (curCol > 0) {
											butWalls[curRow][curCol-1].requestFocus();
											position=InterfaceYadis.this.trouvePosition(curRow, curCol-1);
											SwingUtilities.invokeLater(new Runnable() {
												public void run() {
													refreshButton(false);
												}
											});
										}
										else if (curRow-1>=0&&butWalls[curRow-1]!=null){
											butWalls[curRow-1][col-1].requestFocus();
											position=InterfaceYadis.this.trouvePosition(curRow-1, col-1);
											SwingUtilities.invokeLater(new Runnable() {
												public void run() {
													refreshButton(false);
												}
											});
										}
										break;

									case KeyEvent.VK_UP:
										if (curRow > 0) {
											butWalls[curRow-1][curCol].requestFocus();
											position=InterfaceYadis.this.trouvePosition(curRow-1, curCol);
											SwingUtilities.invokeLater(new Runnable() {
												public void run() {
													refreshButton(false);
												}
											});
										}
										break;

									case KeyEvent.VK_RIGHT:
										// Right moves within the row only while a later entry
										// exists; otherwise it goes to column 0 of the next row,
										// if there is one.
										if (curCol < col - 1
												&& position < position_max) {
											butWalls[curRow][curCol+1].requestFocus();
											position=InterfaceYadis.this.trouvePosition(curRow, curCol+1);
											SwingUtilities.invokeLater(new Runnable() {
												public void run() {
													refreshButton(false);
												}
											});
										}
										else if (curRow+1<butWalls.length&&butWalls[curRow+1]!=null){
											butWalls[curRow+1][0].requestFocus();
											position=InterfaceYadis.this.trouvePosition(curRow+1, 0);
											SwingUtilities.invokeLater(new Runnable() {
												public void run() {
													refreshButton(false);
												}
											});
										}
										break;

									case KeyEvent.VK_DOWN:
										if (curRow+1<butWalls.length) {
											// Down keeps the column but steps left while the
											// target is past position_max, for a short last row.
											// With col 4 and position_max 9, Down from (1,3) tries
											// 11, then 10, and lands on 9 at (2,1).
											int findCol = curCol;
											position=InterfaceYadis.this.trouvePosition(curRow+1, findCol);
											while(position>position_max){
												findCol --;
												position=InterfaceYadis.this.trouvePosition(curRow+1, findCol);
											}
											butWalls[curRow + 1][findCol].requestFocus();
											SwingUtilities.invokeLater(new Runnable() {
												public void run() {
													refreshButton(false);
												}
											});
										}
										break;
									}
								}
							}
						});
						// Moves to the next cell in row-major order, wrapping to a new row after
						// column col-1.
						if (pos_col == col-1){
							pos_row++;
							pos_col = 0;
						} else {
							pos_col++;
						}
					}
				}
			}
			return imageBG;
		}
		/**
		 * Runs when the load ends: shows the new background, restores the content bounds,
		 * re-enables input, hides the overlay and rebuilds the visible page with
		 * refreshButton(true).
		 */
		protected void done() {
			try {
				imageBG = get();
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Buttons from the previous folder are removed before refreshButton adds the
					// new page.
					panelContent.removeAll();
					if (imageBG != null) {
						panel_background.setImage(imageBG);
						panel_background.setBounds(0,0,frameWidth, frameHeight);
					}
					panelContent.setBounds(content_box_x,content_box_y,content_box_w, content_box_h);
					panel_background.setBounds(0,0,frameWidth, frameHeight);
					enableAllComponents(lp);
					panelGlass.setVisible(false);
					calcul();
					refreshButton(true);
					lp.repaint();
				}
			});
		}
	}
	
	/**
	 * The frame is undecorated and maximized; F11 switches the decoration.
	 */
	private JFrame frameInterface;
	private PaintPanel panel_background = new PaintPanel();
	private JPanel panelContent;
	/**
	 * Static, so every instance shares one overlay; disableAllComponents tells it apart by its
	 * name.
	 */
	private static JPanel panelGlass = new JPanel();
	private JLayeredPane lp;
	/**
	 * One button per entry, indexed [row][col]; the last row can hold null slots past
	 * position_max.
	 */
	private MyJButtonInterface[][] butWalls;
	/**
	 * content_box holds x, y, width, height in 1920x1080 coordinates; the content_box_ fields and
	 * bg_ fields are those values in current pixels. position is the focused index row*col+col,
	 * and position_max is -1 when the folder has no entries.
	 */
	private int frameWidth, frameHeight, content_box[], content_box_x, content_box_y, content_box_w, content_box_h,
	bg_x,bg_y,bg_w,bg_h,position, position_max;
	/**
	 * Stack of positions kept in step with parentFolderArray: each push and pop touches both, so
	 * their top entries belong together.
	 */
	private ArrayList<Integer> position_mem = new ArrayList<Integer>();
	private File currentFolder;
	private List <FileInfo> dirs;
	private int col, row;
	private boolean arrow_left_right;
	private ArrayList<String> parentFolderArray= new ArrayList<String>();
	/**
	 * First and last grid index on the visible page, updated in refreshButton.
	 */
	private int gridMini, gridMaxi;
	private String itemCaption,AllChildrenPaintIconSelectionBox;
	/**
	 * First grid row shown on screen; set to 0 on every folder load and changed by refreshButton
	 * when it scrolls.
	 */
	private int start_grid_pos_row;
	private String repInterface;
	private ResourceBundle bundle;
	private JLabel lbl;
	
	/**
	 * Builds the three layers, key and mouse handlers, and the frame, then reads the root
	 * interface folder and starts the first load at position 0.
	 */
	public InterfaceYadis(String repWorkspace) {
		Language lg=new Language();
		bundle=lg.getBundleStrings();
		frameInterface=new JFrame();
		panelContent =new JPanel();
		lp = new JLayeredPane();
		repInterface = repWorkspace+File.separator+"interface";
		
		panel_background.setLayout(null);
		panel_background.setFocusable(true);
		panel_background.setOpaque(false);
		
		panelContent.setLayout(null);
		panelContent.setOpaque(false);
		
		panelGlass.setLayout(new BorderLayout());
		panelGlass.setName("panelGlass");
		panelGlass.setPreferredSize(frameInterface.getSize());
		panelGlass.setFocusable(true);
		panelGlass.setOpaque(false);
		// Registering mouse, motion and wheel listeners, even empty ones, makes the overlay the
		// component that receives those events, so clicks do not reach the buttons under it.
		panelGlass.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseReleased(MouseEvent mouseEvent) {
			}
		});
		panelGlass.addMouseMotionListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent mouseEvent) {
			}
		});
		panelGlass.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
			}
		});
		Icon icon = new ImageIcon(this.getClass().getResource("/fr/sd/prog/loading76.gif"));
		lbl=new JLabel(icon);
		panelGlass.add(lbl,BorderLayout.CENTER);
		lbl.setBorder(null);
		lbl.setVisible(false);
		panelGlass.setVisible(false);
		
		lp.setOpaque(false);
		// Layer order: background at the bottom, button content above it, glass overlay on top.
		lp.add(panel_background, new Integer(0));
		lp.add(panelContent, new Integer(1));
		lp.add(panelGlass, new Integer(2));
  		// The wheel moves position by a whole page (col*row) and stops at 0 or position_max. With
  		// col 4, row 2, position 3 and position_max 20, one notch down gives 11.
  		lp.addMouseWheelListener(new MouseWheelListener() {
  		    public void mouseWheelMoved(MouseWheelEvent e) {
  		        int notches = e.getWheelRotation();
  		        if (notches > 0) {
  		        	if (position<position_max){
  		        		if (position + col * row < position_max) {
  		        			position += col * row;
  		        		}
  		        		else {
  		        			position=position_max;
  		        		}
  		        		refreshButton(false);
  		        	}
  		            
  		        } else if(notches < 0){
  		        	if (position>0){
  		        		if (position - col * row > 0) {
  		        			position -= col * row;
  		        		}
  		        		else{
  		        			position=0;
  		        		}
  		        		refreshButton(false);
  		        	}
  		        }
  		    }
  		});
		// WHEN_IN_FOCUSED_WINDOW makes Escape and F11 work whichever component has the focus.
		InputMap im = panel_background.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0 ), "Escape");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0 ), "F11");
		
		ActionMap am = panel_background.getActionMap();
		am.put("Escape", new KeyAction("Escape"));	
		am.put("F11", new KeyAction("F11"));
		
		// A middle click on any layer goes back one folder; each grid button gets the same handler
		// when it is built.
		lp.addMouseListener(BackMiddleClic);
		panel_background.addMouseListener(BackMiddleClic);
		panelContent.addMouseListener(BackMiddleClic);
		
		frameInterface.setIconImage(Toolkit.getDefaultToolkit().getImage(MainJFrame.FAVICON));
		frameInterface.setTitle("YadisGet 3.9Beta3");
		frameInterface.setUndecorated(true);
		
		frameInterface.setExtendedState(Frame.MAXIMIZED_BOTH);
		frameInterface.setPreferredSize(new Dimension(800, 450));
		frameInterface.setMinimumSize(new Dimension(320, 180));
		frameInterface.setBackground(Color.BLACK);
		frameInterface.getContentPane().setBackground(Color.BLACK);
		frameInterface.setContentPane(lp);
		frameInterface.setResizable(true);
		frameInterface.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// A resize recomputes geometry and redraws the page, except during a load, whose done()
		// does the same work.
		frameInterface.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (!panelGlass.isVisible()){
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							calcul();
							refreshButton(true);
							lp.repaint();
						}
					});
				}
			}
		});
		frameInterface.setVisible(true);
		DuneFolder duneFolder = new DuneFolder(repInterface);
		AllChildrenPaintIconSelectionBox = duneFolder.getAllChildrenPaintIconSelectionBox();
		// content_box must be set before calcul(), which reads all four of its values.
		content_box = duneFolder.getContentBox();
		calcul();
		new MonSwingWorker(new File(repInterface), 0);
	}

	/**
	 * Converts a cell to its row-major index: with col 4, cell (2,1) gives 2*4+1 = 9.
	 */
	protected Integer trouvePosition(int rowConvert, int colConvert) {
		int pos=rowConvert*col;
		pos+=colConvert;
		return pos;
	}
	
	/**
	 * Disables named components recursively but leaves the glass overlay enabled; unnamed
	 * components are not disabled, though their children are still visited.
	 */
	public static void disableAllComponents(Container c) {		
		Component[] comps = c.getComponents();
		for (Component comp : comps) {
			if (comp.getName() != null) {
				if (!comp.getName().equals(panelGlass.getName())) {
					comp.setEnabled(false);
				}
			}
			if (comp instanceof Container)
				disableAllComponents((Container) comp);
		}
	}
	
	/**
	 * Enables every component in the tree, with no exception for names.
	 */
	public static void enableAllComponents(Container c) {
		Component[] comps = c.getComponents();
		for (Component comp : comps) {
			comp.setEnabled(true);
			if (comp instanceof Container)
				enableAllComponents((Container) comp);
		}
	}

	/**
	 * Fits the largest 16:9 box inside the frame's content area and centres it, then scales
	 * content_box into it. A 1000x800 frame gives a 1000x562 box at y 119, and the box
	 * {192,108,960,540} becomes x 100, y 175, width 500, height 281.
	 */
	private void calcul() {
		frameWidth = frameInterface.getWidth()
				- frameInterface.getInsets().left
				- frameInterface.getInsets().right;
		frameHeight = frameInterface.getHeight()
				- frameInterface.getInsets().top
				- frameInterface.getInsets().bottom;
		bg_w=frameWidth;
		bg_h=frameWidth*9/16;
		if (bg_h>frameHeight){
			bg_w=frameHeight*16/9;
			bg_h=frameHeight;
		}
		bg_x = frameWidth-bg_w==0?0:(frameWidth-bg_w)/2;
		bg_y = frameHeight-bg_h==0?0:(frameHeight-bg_h)/2;
		content_box_x=bg_x+(content_box[0]*bg_w)/1920;
		content_box_y=bg_y+(content_box[1]*bg_h)/1080;
		content_box_w=(content_box[2]*bg_w)/1920;
		content_box_h=(content_box[3]*bg_h)/1080;
		panelContent.setBounds(content_box_x,content_box_y,content_box_w, content_box_h);
		panel_background.setBounds(0,0,frameWidth, frameHeight);
		panelGlass.setBounds(0, 0, frameWidth, frameHeight);
	}
	
	/**
	 * Lays out the page that contains position; it rebuilds when init is true or when position is
	 * outside gridMini..gridMaxi, and otherwise keeps the buttons already shown.
	 */
	private void refreshButton(boolean init) {
		if (butWalls!=null&&position_max>-1) {
			// Calcul dimmension des bouttons
			int widthButton=0,heightButton=0,but_pos_x=0,but_pos_y=0,sizeGrid, pos_row,pos_col=0,focus,focus_row=0,focus_col=0;
			widthButton = content_box_w / col;
			heightButton = content_box_h / row;
			but_pos_x = 0;
			but_pos_y = 0;
			// The page search starts from the first row currently shown.
			pos_row = start_grid_pos_row;
			pos_col = 0;
			sizeGrid=row*col;
			gridMini = start_grid_pos_row * col;
			gridMaxi = start_grid_pos_row * col + sizeGrid-1;
			
			if (init||position<gridMini||position >
			gridMaxi) {
				panelContent.removeAll();
				/* Si on se trouve en dessous, */
				if (position > gridMaxi) {
					// Scrolling down advances rows only until position is on the last visible row.
					// With col 4, row 2, first row 0 and position 9, the first row becomes 1 and
					// indices 4 to 11 are shown.
					while(position > sizeGrid + (pos_row) * col-1)
						pos_row++;
				}
				/* si on se trouve au dessus */
				if (position < gridMini) {
					// Scrolling up moves back until position is on the top visible row.
					while(position < (pos_row) * col )
						pos_row--;
				}
				// focus tracks the index of each cell as it is placed, so the cell where it equals
				// position gets the keyboard focus.
				focus=pos_row*col;
				if (butWalls!=null){
					// Stops after one page or at position_max, whichever comes first, so missing
					// slots in the last row are never read.
					for (int i=0;i<sizeGrid&&trouvePosition(pos_row, pos_col)<=position_max;i++){
						if (focus==position){
							focus_row=pos_row;
							focus_col=pos_col;
						}					
						if (i == 0) {
							start_grid_pos_row = pos_row;
						}
						//Redimensonnement du bouton et ajout graphique
						butWalls[pos_row][pos_col].setBounds(but_pos_x, but_pos_y, widthButton, heightButton);
						panelContent.add(butWalls[pos_row][pos_col]);

						if (pos_col == col-1 ) {
							pos_row++;
							pos_col = 0;
							but_pos_x = 0;
							but_pos_y += heightButton;
						} else {
							but_pos_x += widthButton;
							pos_col++;
						}
						focus++;
					}
					// If position was never reached in the loop, focus goes to cell (0,0).
					butWalls[focus_row][focus_col].requestFocus();
					panelContent.repaint();
				}
			}
		}
	}
	/**
	 * Background layer; it rescales its image to the 16:9 box from calcul() on each paint.
	 */
	private class PaintPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private BufferedImage image;

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (image != null) {
				BufferedImage imgOk = ImageUtil.createThumbnail(image, bg_w, bg_h);
				g.drawImage(imgOk, bg_x, bg_y, null);
			}
		}

		public void setImage(BufferedImage img) {
			image = img;
		}
	}
	/**
	 * Resolves a path from the DuneFolder settings to a File; a missing target shows an error
	 * dialog but the File is still returned, so callers check exists().
	 */
	private File getConvertPath(String path,boolean media) {
		File file;
		String fileConvertedPath=currentFolder.getPath();
		// Each leading "../" removes one trailing part of currentFolder. For "../../a/b" the count
		// is 2 (split gives "", "", "a/b"), so /m/x/y/z becomes /m/x/a/b.
		if (path.startsWith("../")) {
			int countOccurence= path.split("\\.\\./").length-1;
			path = path.substring(3*countOccurence);
			for (int i=countOccurence;i>0;i--)
				fileConvertedPath=fileConvertedPath.substring(0, fileConvertedPath.lastIndexOf(File.separator));
			fileConvertedPath += File.separator+path;
		} 
		else if(media){
			// A target containing '@' keeps the text after the first '@' and gets two leading
			// separators.
			if (path.contains("@")){
				path = path.substring(path.indexOf("@")+1);
				fileConvertedPath = File.separator + File.separator + path ;
			}else{
				// Otherwise the text up to and including the first ':' is dropped; with no ':',
				// indexOf gives -1 and the whole string is kept.
				path = path.substring(path.indexOf(":")+1);
				fileConvertedPath = path;
			}
		} 
		else {
			fileConvertedPath += File.separator + path;
		}
		// quoteReplacement is needed because a backslash separator would otherwise be read as an
		// escape in the replacement string.
		fileConvertedPath=fileConvertedPath.contains("/")?fileConvertedPath.replaceAll("/", Matcher.quoteReplacement(File.separator)):fileConvertedPath;
		file = new File(fileConvertedPath);
		if (!file.exists()){
			JOptionPane.showMessageDialog(null, bundle.getString("str_error_file") + " : " + fileConvertedPath, bundle.getString("str_error"), JOptionPane.INFORMATION_MESSAGE);
		}
		return file;
	}
	/**
	 * Escape goes back one level unless a load is running; F11 switches between the decorated
	 * window and the undecorated maximized one.
	 */
	private class KeyAction extends AbstractAction {
		private String cmd;
		public KeyAction(String cmd) {
			this.cmd = cmd;
		}
		public void actionPerformed(ActionEvent e) {
			if (cmd.equalsIgnoreCase("Escape")&&!panelGlass.isVisible()) {
				backInterface();
			}if (cmd.equalsIgnoreCase("F11")) {
				// The frame is disposed first because Swing allows setUndecorated only while the
				// frame is not displayable.
				frameInterface.dispose();
				if (frameInterface.isUndecorated())
					frameInterface.setUndecorated(false);
				else{
					frameInterface.setUndecorated(true);
					frameInterface.setExtendedState(Frame.MAXIMIZED_BOTH);
				}
				frameInterface.setVisible(true);
			}
		}
	}
	/**
	 * Created as a field, so it is ready before the constructor and the workers attach it to
	 * components.
	 */
	private MouseAdapter BackMiddleClic = new MouseAdapter() {
		@Override
		public void mouseReleased(MouseEvent mouseEvent) {
			if (SwingUtilities.isMiddleMouseButton(mouseEvent)) {
				backInterface();
			}
		}
	};
	/**
	 * Pops the last parent folder and its saved position and reloads that folder with focus
	 * restored; with nothing to pop, it asks before closing the window.
	 */
	public void backInterface() {
		int result; int posParentFolder,posCursor;String parent;
		arrow_left_right = false;
		if (parentFolderArray.size()>0) {
			posParentFolder = parentFolderArray.size()-1;
			posCursor = position_mem.get(position_mem.size()-1);
			parent = parentFolderArray.get(posParentFolder);
			parentFolderArray.remove(posParentFolder);
			position_mem.remove(position_mem.size()-1);
			new MonSwingWorker(new File(parent),posCursor);
		} else {
			result=JOptionPane.showConfirmDialog(frameInterface, bundle.getString("str_quit_interface_confirm"), bundle.getString("str_exit"),
					JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			if (result==JOptionPane.YES_OPTION) {
				frameInterface.dispose();
			}
		}
	}
}

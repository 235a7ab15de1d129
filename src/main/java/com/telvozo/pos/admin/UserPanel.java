/*
 * Swing administration screen that lists users as buttons and edits the selected one's name,
 * email, role, password and six permission check boxes, saving through DataLogicAdmin. init must
 * run first: it fetches the data beans and creates the lists that the other methods use. activate
 * then fills the role combo and calls loadCatalog, which rebuilds one button per user and loads
 * one user through loadUser; each button also calls loadUser. The Save, Delete and Add handlers
 * read and write the shared state in userCurrent, newElement, m_sPassword and listPermission.
 * After a successful save or delete, loadCatalog runs again so the list and the form match the
 * database.
 */
package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.JFlowPanel;
import com.telvozo.dao.DataLogicSystem;
import com.telvozo.data.user.DirtyManager;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.forms.BeanFactoryApp;
import com.telvozo.pos.forms.BeanFactoryException;
import com.telvozo.pos.forms.JPanelView;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.util.Hashcypher;
import com.telvozo.pos.util.LogToFile;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

/**
 * Acts as its own bean and its own view component: getBean and getComponent both return this
 * instance.
 */
public class UserPanel extends JPanel implements JPanelView, BeanFactoryApp {

	protected AppView m_App;
	protected EventListenerList listeners = new EventListenerList();
	private DataLogicAdmin m_dlUser;
	protected DataLogicSystem dlSystem;
	/**
	 * User shown in the form. It is null after Add, and loadCatalog uses its ID to keep the same
	 * user selected after a reload.
	 */
	protected User userCurrent;
	protected Boolean existElement;
	/**
	 * Chooses the Save branch: true means Add was pressed and Save inserts a new user, false means
	 * Save updates userCurrent.
	 */
	protected Boolean newElement;
	/**
	 * Roles fetched in activate. loadUser matches a user's role ID against this list, so it must
	 * be filled before any user is loaded.
	 */
	protected List<RoleInfo> listRoles;
	private DirtyManager m_Dirty;
	/**
	 * Password held by the form. It is copied from the loaded user, replaced by the set-password
	 * button, cleared by the delete-password button or Add, and written to the user only on Save.
	 */
	private String m_sPassword;
	/**
	 * Permissions of the shown user. Save rebuilds the list from the check boxes before it is
	 * passed to the data layer.
	 */
	private List<Permission> listPermission;
	private List<User> users;
	private final JFlowPanel flowpanel;
	/**
	 * Kept in the same order as users, so index i of one list matches index i of the other.
	 * loadCatalog relies on this when it picks a button by indexUser.
	 */
	List<JButton> btnsUser;
	private int indexUser;
	/**
	 * Number of users with role "1" in the last loaded list. The delete handler uses it to refuse
	 * removing the last such user, and the count is stale until loadCatalog runs again.
	 */
	private int numManager;

	/**
	 * Builds the Swing components first. The data fields stay null until init is called.
	 */
	public UserPanel() {

		initComponents();
		flowpanel = new JFlowPanel();
		jPanelTitle.setLayout(new FlowLayout(FlowLayout.LEFT));
		// Under the "venteDetail" licence the transfer permission box is hidden, though Save still
		// reads its selected state.
		if ("venteDetail".equals(AppLocal.licence)) {
			jCheckBoxTransfert.setVisible(false);
		}
	}

	/**
	 * Reloads users and rebuilds their buttons, then shows one user. A logged-in user with role
	 * "0" gets getAllUsers and everyone else gets getUsers. For example, with users A, B, C and
	 * userCurrent holding B's ID, indexUser becomes 1 and B is loaded with the second button. If
	 * userCurrent is null or not found, the first user is shown. An empty list loads nobody and
	 * leaves the form as it was.
	 */
	public void loadCatalog() throws BasicException {

		indexUser = 0;
		if ("0".equals(m_App.getAppUserView().getUser().getRole())) {
			users = m_dlUser.getAllUsers();
		} else {
			users = m_dlUser.getUsers();
		}
		numManager = 0;
		for (User user : users) {
			if ("1".equals(user.getRole())) {
				numManager++;
			}
		}

		// On vide les boutons et on les recrée
		btnsUser.clear();
		flowpanel.removeAll();
		for (final User user : users) {
			JButton btn = new JButton();
			btn.setText(user.getName());
			btn.setPreferredSize(new Dimension(180, 60)); // petit
			btn.setFocusPainted(false);
			btn.setFocusable(true);
			btn.setRequestFocusEnabled(true);
			btn.setHorizontalAlignment(SwingConstants.CENTER);
			btn.setHorizontalTextPosition(SwingConstants.RIGHT);
			btn.setVerticalTextPosition(SwingConstants.CENTER);
			btn.setContentAreaFilled(true);
			btn.setBorderPainted(false);
			btn.setOpaque(true);
			btn.setRolloverEnabled(true);
			btn.setForeground(Color.BLACK);
			btn.setBackground(new Color(129, 207, 224)); // btn_color
			// Each listener captures its own user and button, so a click loads the matching user
			// and highlights that button.
			btn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					loadUser(user, btn);
				}
			});
			flowpanel.add(btn);
			btnsUser.add(btn);
		}
		flowpanel.revalidate();
		flowpanel.repaint();
		// The view is set again because activate clears the scroll pane's view before calling this
		// method.
		userScroll.getViewport().setView(flowpanel);
		if (users.size() > 0) {
			// choix du user par défaut à afficher
			if (userCurrent != null) {
				// on cherche l'index du user sélectionné
				for (int i = 0; i < users.size(); i++) {
					// Matches by ID rather than by reference, so the selection survives a reload
					// that returns different User objects.
					if (userCurrent.getId().equals(users.get(i).getId())) {
						indexUser = i;
						break;
					}
				}
			}
			loadUser(users.get(indexUser), btnsUser.get(indexUser));
		}
	}

	/**
	 * Fills the form from one user and switches the form to edit mode. btnUser must be non-null
	 * because it is highlighted at the end.
	 */
	public void loadUser(final User user, JButton btnUser) {
		if (user != null) {
			// Rebuilds the action buttons in the order Save, Delete, Add. Delete is left out for
			// users whose role is "0".
			jPersist.removeAll();
			jPersist.add(jSave);
			if (!"0".equals(user.getRole()))
				jPersist.add(jDelete);
			jPersist.add(jAdd);
			jPersist.revalidate();
			jPersist.repaint();
			// From here on, Save follows the update branch for this user.
			existElement = true;
			newElement = false;
			userCurrent = user;
			m_sPassword = user.getPassword();
			// The delete-password button is shown only when the user currently has a password.
			if (m_sPassword != null)
				jBtnDeletePwd.setVisible(true);
			else
				jBtnDeletePwd.setVisible(false);
			m_jName.setText(user.getName());
			emailText.setText(user.getEmail());

			// Selects the combo item whose ID equals the user's role. If no role matches, the
			// combo keeps its previous selection.
			for (RoleInfo role : listRoles) {
				if (userCurrent.getRole().equals(role.getID()))
					m_jRole.setSelectedItem(role);
			}
			// Every box is cleared before permissions are fetched, so a failed fetch leaves all
			// boxes unchecked rather than showing the previous user's rights.
			listPermission.clear();
			jCheckBoxDrawer.setSelected(false);
			jCheckBoxLock.setSelected(false);
			jCheckBoxPromotion.setSelected(false);
			jCheckBoxCancel.setSelected(false);
			jCheckBoxTransfert.setSelected(false);
			jCheckBoxEmailSender.setSelected(false);
			try {
				// On failure this assignment never happens, so listPermission stays the empty list
				// cleared above and the loop below checks nothing.
				listPermission = m_dlUser.getPermissionByUser(userCurrent.getId());
				jSave.setEnabled(true);
			} catch (BasicException ex) {
				LogToFile.log("sever", null, ex);
				// permissions inconnues : un enregistrement les effacerait
				jSave.setEnabled(false);
				new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500,
						NPosition.CENTER);
			}

			// Permission IDs "0" to "5" map to drawer, lock, promotion, cancel, transfer and email
			// in that order. Any other ID is ignored.
			for (Permission permission : listPermission) {
				switch (permission.getId()) {
				case "0":
					jCheckBoxDrawer.setSelected(true);
					break;
				case "1":
					jCheckBoxLock.setSelected(true);
					break;
				case "2":
					jCheckBoxPromotion.setSelected(true);
					break;
				case "3":
					jCheckBoxCancel.setSelected(true);
					break;
				case "4":
					jCheckBoxTransfert.setSelected(true);
					break;
				case "5":
					jCheckBoxEmailSender.setSelected(true);
					break;
				}
			}

			// Resets every button to the default colour, then marks the chosen one with the darker
			// colour.
			for (JButton btn : btnsUser) {
				btn.setBackground(new Color(129, 207, 224));
			}
			btnUser.setBackground(new Color(89, 171, 227));
		}
	}

	public void setComponentEnabled(boolean value) {
		setEnabled(value);
	}

	/**
	 * Listeners are stored under the ActionListener key of the shared EventListenerList.
	 */
	public void addActionListener(ActionListener l) {
		listeners.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listeners.remove(ActionListener.class, l);
	}

	private void selectCategoryPanel(int supplementID) {
	}

	private void selectIndicatorPanel(Icon icon, String label, String texttip) {

		CardLayout cl = (CardLayout) (jPanelUsers.getLayout());
		cl.show(jPanelUsers, "subcategories");
	}

	private void selectIndicatorCategories() {
		CardLayout cl = (CardLayout) (jPanelUsers.getLayout());
		cl.show(jPanelUsers, "rootcategories");

	}

	public String getTitle() {
		return "Gestion clients";
	}

	/**
	 * Loads roles before the catalog because loadUser selects a role from listRoles.
	 */
	public void activate() throws BasicException {
		// Sets a global flag in AppLocal each time the panel is activated. Nothing in this class
		// resets it.
		AppLocal.user_management = true;
		if ("0".equals(m_App.getAppUserView().getUser().getRole())) {
			listRoles = m_dlUser.getAllRoles();
		} else {
			listRoles = m_dlUser.getRoles();
		}

		// Under the "venteDetail" licence the combo omits role "3", but listRoles still contains
		// it.
		m_jRole.removeAllItems();
		for (RoleInfo role : listRoles) {
			// En vente au détail, on n'ajoute pas le rôle 3
			if ("venteDetail".equals(AppLocal.licence) && "3".equals(role.getID()))
				continue;
			m_jRole.addItem(role);
		}
		// Starts with no role selected until loadCatalog loads a user.
		m_jRole.setSelectedItem(null);

		userScroll.getViewport().setView(null);

		loadCatalog();
	}

	public boolean deactivate() {
		return true;
	}

	/**
	 * Must run before activate: it fetches both data beans and creates the empty lists and state
	 * that loadCatalog, loadUser and Save rely on.
	 */
	public void init(AppView app) throws BeanFactoryException {
		m_App = app;
		dlSystem = (DataLogicSystem) m_App.getBean(DataLogicSystem.class.getName());
		m_dlUser = (DataLogicAdmin) m_App.getBean(DataLogicAdmin.class.getName());
		existElement = false;
		btnsUser = new ArrayList<>();
		newElement = false;
		userCurrent = null;
		users = new ArrayList<>();
		listRoles = new ArrayList<>();
		m_Dirty = new DirtyManager();
		m_sPassword = null;
		listPermission = new ArrayList<Permission>();
	}

	public Object getBean() {
		return this;
	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * List model backed directly by the given list. Later changes to that list show through, but
	 * no change events are fired.
	 */
	private class CategoriesListModel extends AbstractListModel {

		private final List m_aCategories;

		public CategoriesListModel(List aCategories) {
			m_aCategories = aCategories;
		}

		public int getSize() {
			return m_aCategories.size();
		}

		public Object getElementAt(int i) {
			return m_aCategories.get(i);
		}
	}

	/**
	 * Renders each entry by the user's name. Passing null to the parent call keeps the default
	 * text from using toString, and any value that is not a User fails the cast.
	 */
	private class SmallCategoryRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);

			User user = (User) value;
			setText(user.getName());
			return this;
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jPanel5 = new javax.swing.JPanel();
		jManage = new javax.swing.JPanel();
		jPersist = new javax.swing.JPanel();
		jSave = new javax.swing.JButton();
		jDelete = new javax.swing.JButton();
		jAdd = new javax.swing.JButton();
		jInfoUser = new javax.swing.JPanel();
		jPanel1 = new javax.swing.JPanel();
		jPanel9 = new javax.swing.JPanel();
		jPanel6 = new javax.swing.JPanel();
		jCheckBoxLock = new javax.swing.JCheckBox();
		jCheckBoxPromotion = new javax.swing.JCheckBox();
		jLabel3 = new javax.swing.JLabel();
		m_jRole = new javax.swing.JComboBox<>();
		jBtnPwd = new javax.swing.JButton();
		jLabel17 = new javax.swing.JLabel();
		m_jName = new javax.swing.JTextField();
		jCheckBoxCancel = new javax.swing.JCheckBox();
		jCheckBoxDrawer = new javax.swing.JCheckBox();
		jCheckBoxTransfert = new javax.swing.JCheckBox();
		jBtnDeletePwd = new javax.swing.JButton();
		emailText = new javax.swing.JTextField();
		emailLabel = new javax.swing.JLabel();
		jCheckBoxEmailSender = new javax.swing.JCheckBox();
		jPanelUsers = new javax.swing.JPanel();
		userPane = new javax.swing.JPanel();
		userScroll = new javax.swing.JScrollPane();
		jPanel7 = new javax.swing.JPanel();
		jPanelTitle = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();

		setLayout(new java.awt.BorderLayout());

		jPanel5.setLayout(new java.awt.BorderLayout());

		jManage.setPreferredSize(new java.awt.Dimension(200, 80));
		jManage.setLayout(new java.awt.BorderLayout());

		jPersist.setPreferredSize(new java.awt.Dimension(10, 50));
		// A single row in which Save, Delete and Add share the width equally; loadUser re-adds
		// them to change which ones appear.
		jPersist.setLayout(new java.awt.GridLayout(1, 0));

		jSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/telvozo/images/filesave.png"))); // NOI18N
		jSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jSaveActionPerformed(evt);
			}
		});
		jPersist.add(jSave);

		jDelete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/telvozo/images/sale_delete.png"))); // NOI18N
		jDelete.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jDeleteActionPerformed(evt);
			}
		});
		jPersist.add(jDelete);

		jAdd.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/telvozo/images/editnew.png"))); // NOI18N
		jAdd.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jAddActionPerformed(evt);
			}
		});
		jPersist.add(jAdd);

		jManage.add(jPersist, java.awt.BorderLayout.NORTH);

		jPanel5.add(jManage, java.awt.BorderLayout.LINE_END);

		jInfoUser.setLayout(new java.awt.BorderLayout());

		jPanel1.setLayout(new java.awt.BorderLayout());

		jPanel9.setPreferredSize(new java.awt.Dimension(10, 50));

		jPanel1.add(jPanel9, java.awt.BorderLayout.NORTH);

		jPanel6.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
		// Fields and boxes sit at fixed pixel positions, so adding a field means choosing
		// coordinates that do not overlap the existing ones.
		jPanel6.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		jCheckBoxLock.setText("D\u00e9verrouillage caisse");
		jPanel6.add(jCheckBoxLock, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 300, 370, -1));

		jCheckBoxPromotion.setText("Ajouter promotion");
		jPanel6.add(jCheckBoxPromotion, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 330, 270, -1));

		jLabel3.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
		jLabel3.setText("Nom *");
		jLabel3.setMaximumSize(new java.awt.Dimension(140, 25));
		jLabel3.setMinimumSize(new java.awt.Dimension(140, 25));
		jLabel3.setPreferredSize(new java.awt.Dimension(140, 25));
		jPanel6.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, -1, -1));

		m_jRole.setFont(new java.awt.Font("Arial", 0, 14)); // NOI18N
		// Holds RoleInfo items. Save casts the selected item back to RoleInfo.
		jPanel6.add(m_jRole, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 130, 250, 40));

		jBtnPwd.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
		jBtnPwd.setText("D\u00e9finir un mot de passe");
		jBtnPwd.setPreferredSize(new java.awt.Dimension(79, 32));
		jBtnPwd.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jBtnPwdActionPerformed(evt);
			}
		});
		jPanel6.add(jBtnPwd, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 180, 250, -1));

		jLabel17.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
		jLabel17.setText("R\u00f4le *");
		jPanel6.add(jLabel17, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, -1, -1));

		m_jName.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
		jPanel6.add(m_jName, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 20, 250, 40));

		jCheckBoxCancel.setText("Annulation commande");
		jPanel6.add(jCheckBoxCancel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 360, 230, -1));

		jCheckBoxDrawer.setText("Ouverture tiroir  caisse");
		jCheckBoxDrawer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jCheckBoxDrawerActionPerformed(evt);
			}
		});
		jPanel6.add(jCheckBoxDrawer, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 270, 270, -1));

		jCheckBoxTransfert.setText("Transferer Commande");
		jCheckBoxTransfert.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jCheckBoxTransfertActionPerformed(evt);
			}
		});
		jPanel6.add(jCheckBoxTransfert, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 390, 230, -1));

		jBtnDeletePwd.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
		jBtnDeletePwd.setText("Supprimer Mot de passe");
		jBtnDeletePwd.setPreferredSize(new java.awt.Dimension(79, 32));
		jBtnDeletePwd.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jBtnDeletePwdActionPerformed(evt);
			}
		});
		jPanel6.add(jBtnDeletePwd, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 220, 250, -1));

		emailText.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
		jPanel6.add(emailText, new org.netbeans.lib.awtextra.AbsoluteConstraints(190, 70, 250, 40));

		emailLabel.setFont(new java.awt.Font("Arial", 0, 12)); // NOI18N
		emailLabel.setText("Email ");
		emailLabel.setMaximumSize(new java.awt.Dimension(140, 25));
		emailLabel.setMinimumSize(new java.awt.Dimension(140, 25));
		emailLabel.setPreferredSize(new java.awt.Dimension(140, 25));
		jPanel6.add(emailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 80, -1, 20));

		jCheckBoxEmailSender.setText("Recevoir les statistiques par email");
		jPanel6.add(jCheckBoxEmailSender, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 420, 230, -1));

		jPanel1.add(jPanel6, java.awt.BorderLayout.CENTER);

		jInfoUser.add(jPanel1, java.awt.BorderLayout.CENTER);

		jPanel5.add(jInfoUser, java.awt.BorderLayout.CENTER);

		jPanelUsers.setMaximumSize(new java.awt.Dimension(275, 600));
		jPanelUsers.setPreferredSize(new java.awt.Dimension(220, 600));
		jPanelUsers.setLayout(new java.awt.BorderLayout());

		userPane.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
		userPane.setMinimumSize(new java.awt.Dimension(200, 100));
		userPane.setPreferredSize(new java.awt.Dimension(400, 130));
		userPane.setLayout(new java.awt.BorderLayout());
		userPane.add(userScroll, java.awt.BorderLayout.CENTER);

		jPanelUsers.add(userPane, java.awt.BorderLayout.CENTER);

		jPanel7.setPreferredSize(new java.awt.Dimension(10, 50));

		jPanelUsers.add(jPanel7, java.awt.BorderLayout.PAGE_START);

		jPanel5.add(jPanelUsers, java.awt.BorderLayout.LINE_START);

		add(jPanel5, java.awt.BorderLayout.CENTER);

		jPanelTitle.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(0, 0, 0)));
		jPanelTitle.setPreferredSize(new java.awt.Dimension(1238, 50));

		jLabel1.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
		jLabel1.setText("Gestion des Utilisateurs");
		jLabel1.setPreferredSize(new java.awt.Dimension(200, 30));
		jPanelTitle.add(jLabel1);

		add(jPanelTitle, java.awt.BorderLayout.PAGE_START);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Saves the form: it inserts a new user when newElement is true, otherwise it updates
	 * userCurrent. Both branches require a non-empty name and a selected role, otherwise only an
	 * error notice is shown.
	 */
	private void jSaveActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jSaveActionPerformed
		if (newElement) { // new user
			if (!m_jName.getText().isEmpty() && m_jRole.getSelectedItem() != null) {
				userCurrent = new User();
				// A new random UUID becomes the key of the inserted user.
				userCurrent.setId(UUID.randomUUID().toString());
				userCurrent.setName(m_jName.getText());
				userCurrent.setPassword(m_sPassword);
				// getText on a JTextField does not return null in practice, so the email is stored
				// trimmed.
				userCurrent.setEmail(emailText.getText() == null ? "" : emailText.getText().trim());
				RoleInfo role = (RoleInfo) m_jRole.getSelectedItem();
				userCurrent.setRole(role.getID());
				listPermission.clear();
				// si le rôle est manager, toutes les permissions sont accordées par défaut
				// Ouvrir le tiroir caisse
				if (jCheckBoxDrawer.isSelected() || "1".equals(role.getID()))
					listPermission.add(new Permission("0", "Ouverture terroir caisse"));
				// Deverouiller la caisse
				if (jCheckBoxLock.isSelected() || "1".equals(role.getID()) || "2".equals(role.getID()))
					listPermission.add(new Permission("1", "Deverrouillage caisse"));
				// Ajouter promotion
				if (jCheckBoxPromotion.isSelected() || "1".equals(role.getID()))
					listPermission.add(new Permission("2", "Ajouter promotion"));
				// Annuler commande
				if (jCheckBoxCancel.isSelected() || "1".equals(role.getID()))
					listPermission.add(new Permission("3", "Annulation commande"));
				// Transferer commande
				if (jCheckBoxTransfert.isSelected() || "1".equals(role.getID()))
					listPermission.add(new Permission("4", "Transferer commande"));
				if (jCheckBoxEmailSender.isSelected() || "1".equals(role.getID()))
					listPermission.add(new Permission("5", "Recevoir les statistique par email"));
				try {
					// The logged-in user's ID is passed along with the new user and its
					// permissions.
					m_dlUser.addUser(userCurrent, listPermission, m_App.getAppUserView().getUser().getId());
					// Notification
					new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Utilisateur Ajout\u00e9.", 1500,
							NPosition.CENTER);
					// refrech catalog
					loadCatalog();
				} catch (BasicException ex) {
					ex.printStackTrace();
					new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500,
							NPosition.CENTER);
				}
			} else
				new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de pr\u00e9ciser tous les champs.",
						1500, NPosition.CENTER);
		} else { // edit user
			// Updates take the permissions from the boxes only, with no role-based additions.
			if (!m_jName.getText().isEmpty() && m_jRole.getSelectedItem() != null) {
				userCurrent.setName(m_jName.getText());
				userCurrent.setPassword(m_sPassword);
				userCurrent.setEmail(emailText.getText() == null ? "" : emailText.getText().trim());
				// A user editing their own account keeps their current role even if another role
				// is selected in the combo.
				if (!userCurrent.getId().equals(m_App.getAppUserView().getUser().getId())) {
					RoleInfo role = (RoleInfo) m_jRole.getSelectedItem();
					userCurrent.setRole(role.getID());
				}
				listPermission.clear();
				// Ouvrir le tiroir caisse
				if (jCheckBoxDrawer.isSelected())
					listPermission.add(new Permission("0", "Ouverture terroir caisse"));
				// Deverouiller la caisse
				if (jCheckBoxLock.isSelected())
					listPermission.add(new Permission("1", "Deverrouillage caisse"));
				// Ajouter promotion
				if (jCheckBoxPromotion.isSelected())
					listPermission.add(new Permission("2", "Ajouter promotion"));
				// Annuler commande
				if (jCheckBoxCancel.isSelected())
					listPermission.add(new Permission("3", "Annulation commande"));
				// Transferer commande
				if (jCheckBoxTransfert.isSelected())
					listPermission.add(new Permission("4", "Transferer commande"));
				if (jCheckBoxEmailSender.isSelected())
					listPermission.add(new Permission("5", "Recevoir les statistique par email"));
				try {
					// The same reload after updating keeps this user selected by ID and refreshes
					// numManager.
					m_dlUser.updateUser(userCurrent, listPermission, m_App.getAppUserView().getUser().getId());
					// Notification
					new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Utilisateur modifi\u00e9.", 1500,
							NPosition.CENTER);
					// refrech catalog
					loadCatalog();
				} catch (BasicException ex) {
					new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500,
							NPosition.CENTER);
				}
			} else
				new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de pr\u00e9ciser tous les champs.",
						1500, NPosition.CENTER);
		}

	}

	// GEN-LAST:event_jSaveActionPerformed

	private void jDeleteActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jDeleteActionPerformed
		// The check uses numManager from the last reload. With exactly one role "1" user, deleting
		// that user is refused before any dialog is shown.
		if (userCurrent != null) {
			if ("1".equals(userCurrent.getRole()) && numManager == 1) {
				new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION,
						"Vous ne pouvez pas supprimer le dernier manager.", 1500, NPosition.CENTER);
			} else {
				int dialogButton = JOptionPane.YES_NO_OPTION;
				int dialogResult = JOptionPane.showConfirmDialog(this.getComponent(),
						"\u00cates-vous s\u00fbr de vouloir supprimer cet utilisateur?", "Suppression", dialogButton);
				if (dialogResult == JOptionPane.YES_OPTION) {
					// validation de la suppression
					try {
						// suppression de user
						m_dlUser.deleteUser(userCurrent.getId());
						// userCurrent still holds the deleted user's ID, so the reload does not
						// find it and falls back to showing the first user.
						loadCatalog();
						new NotifyWindow(new JFrame(), NotifyType.SUCCESS_NOTIFICATION, "Utilisateur supprim\u00e9.",
								1500, NPosition.CENTER);
					} catch (BasicException ex) {
						LogToFile.log("sever", null, ex);
						new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "une erreur est servenu.", 1500,
								NPosition.CENTER);
					}

				}
				// annulation
			}

		} else
			Toolkit.getDefaultToolkit().beep();
	}// GEN-LAST:event_jDeleteActionPerformed

	/**
	 * Clears the form so the next Save inserts a new user. Save is re-enabled here because
	 * loadUser disables it when permissions failed to load. With userCurrent null, Delete only
	 * beeps.
	 */
	private void jAddActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jAddActionPerformed
		newElement = true;
		existElement = false;
		userCurrent = null;
		jSave.setEnabled(true);
		m_jName.setText("");
		emailText.setText("");
		m_jRole.setSelectedItem(null);
		m_sPassword = null;
		listPermission.clear();
		jCheckBoxDrawer.setSelected(false);
		jCheckBoxLock.setSelected(false);
		jCheckBoxPromotion.setSelected(false);
		jCheckBoxCancel.setSelected(false);
		jCheckBoxTransfert.setSelected(false);
		jCheckBoxEmailSender.setSelected(false);

	}// GEN-LAST:event_jAddActionPerformed

	/**
	 * Only a non-null result from the password dialog replaces the pending password. The stored
	 * user is unchanged until Save.
	 */
	private void jBtnPwdActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jBtnPwdActionPerformed
		String sNewPassword = Hashcypher.changePassword(this);
		if (sNewPassword != null) {
			m_sPassword = sNewPassword;
			m_Dirty.setDirty(true);
		}
	}// GEN-LAST:event_jBtnPwdActionPerformed

	private void jBtnDeletePwdActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jBtnDeletePwdActionPerformed
		// Clears only the pending password. The user record keeps its password until Save writes
		// this null value.
		m_sPassword = null;
	}// GEN-LAST:event_jBtnDeletePwdActionPerformed

	private void jCheckBoxDrawerActionPerformed(ActionEvent evt) {

	}

	private void jCheckBoxTransfertActionPerformed(ActionEvent evt) {

	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jAdd;
	private javax.swing.JButton jBtnDeletePwd;
	private javax.swing.JButton jBtnPwd;
	private javax.swing.JCheckBox jCheckBoxCancel;
	private javax.swing.JCheckBox jCheckBoxDrawer;
	private javax.swing.JCheckBox jCheckBoxEmailSender;
	private javax.swing.JCheckBox jCheckBoxLock;
	private javax.swing.JCheckBox jCheckBoxPromotion;
	private javax.swing.JCheckBox jCheckBoxTransfert;
	private javax.swing.JButton jDelete;
	private javax.swing.JPanel jInfoUser;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel17;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JPanel jManage;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel6;
	private javax.swing.JPanel jPanel7;
	private javax.swing.JPanel jPanel9;
	private javax.swing.JPanel jPanelTitle;
	private javax.swing.JPanel jPanelUsers;
	private javax.swing.JPanel jPersist;
	private javax.swing.JButton jSave;
	private javax.swing.JTextField m_jName;
	/**
	 * Holds RoleInfo items added in activate.
	 */
	private javax.swing.JComboBox m_jRole;
	private javax.swing.JPanel userPane;
	/**
	 * Its view is the flow panel of user buttons, set by loadCatalog.
	 */
	private javax.swing.JScrollPane userScroll;
	private javax.swing.JLabel emailLabel;
	private javax.swing.JTextField emailText;
	// End of variables declaration//GEN-END:variables
}

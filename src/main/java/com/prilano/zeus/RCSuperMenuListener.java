package com.prilano.zeus;

/**
 * Supplies sections, rows and the signed-in state for the menu, and receives the item selections.
 */
public interface RCSuperMenuListener {

	// section count
	int getNumberOfSectionInSuperMenu();
	
	// section header information
	boolean isSectionHeaderVisible(RCMenuSectionType sectionType);
	/**
	 * Sections and rows are indexed by number, while header visibility is keyed by section type.
	 */
	String getSectionHeaderTitle(int section);
	String getSignInUserTitle();
	
	// section rows (application menu items)
	int getNumberOfRowsInSectionInSuperMenu(int nSection);
	RCSuperMenuItem getSuperMenuItem(int nSection, int nRow);
	
	// user state
	boolean isSignedIn();
	
	// default super menu
	boolean onDefaultSuperMenuItemEnabled(RCMenuItemType menuItemType);
    void onDefaultSuperMenuItemSelected(RCMenuItemType menuItemType);
	
    void onAppSuperMenuItemSelected(int nSection, int nRow);
    
    /*
    * return 'true' if access to public is allowed, otherwise return 'false'
    */
    boolean isPublicUriEnabled();
}

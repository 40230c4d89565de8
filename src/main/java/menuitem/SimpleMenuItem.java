/*
 * Implements `MenuItem` over plain fields with no owning menu. Title, condensed title, intent, the
 * checkable and checked flags, visibility and enabled state are stored. Every other setter returns
 * the item without effect. Getters for icons, shortcuts, action views, providers, submenus and
 * menu info return null, zero or false. The item id is fixed to `android.R.id.home`, so code that
 * branches on item ids treats it as the home button, whatever title it carries.
 */
package menuitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/** A plain menu item standing for a toolbar's title; it holds a title and little else. */
public final class SimpleMenuItem implements MenuItem {
    public final Context context;
    public CharSequence title;
    public CharSequence titleCondensed;
    public Intent intent;
    public boolean checkable;
    public boolean checked;
    public boolean visible = true;
    public boolean enabled = true;

    public SimpleMenuItem(Context context, CharSequence title) {
        this.context = context;
        this.title = title;
    }

    /**
     * Every instance reports the same id, so handlers cannot tell two of these items apart by id.
     */
    @Override public int getItemId() { return android.R.id.home; }
    @Override public int getGroupId() { return 0; }
    @Override public int getOrder() { return 0; }
    /**
     * Setters return the item itself so calls can be chained, as the `MenuItem` interface expects.
     */
    @Override public MenuItem setTitle(CharSequence title) { this.title = title; return this; }
    /**
     * The resource is resolved through the stored context at call time and then kept as text.
     */
    @Override public MenuItem setTitle(int title) { return setTitle(context.getText(title)); }
    @Override public CharSequence getTitle() { return title; }
    @Override public MenuItem setTitleCondensed(CharSequence title) { titleCondensed = title; return this; }
    /**
     * When no condensed title was set, the full title is returned instead.
     */
    @Override public CharSequence getTitleCondensed() { return titleCondensed != null ? titleCondensed : title; }
    /**
     * Icon calls are accepted and discarded, so `getIcon` stays null even after `setIcon`.
     */
    @Override public MenuItem setIcon(Drawable icon) { return this; }
    @Override public MenuItem setIcon(int icon) { return this; }
    @Override public Drawable getIcon() { return null; }
    @Override public MenuItem setIntent(Intent intent) { this.intent = intent; return this; }
    @Override public Intent getIntent() { return intent; }
    /**
     * Shortcut setters are ignored, and both shortcut getters return the character 0.
     */
    @Override public MenuItem setShortcut(char numeric, char alpha) { return this; }
    @Override public MenuItem setNumericShortcut(char numeric) { return this; }
    @Override public char getNumericShortcut() { return 0; }
    @Override public MenuItem setAlphabeticShortcut(char alpha) { return this; }
    @Override public char getAlphabeticShortcut() { return 0; }
    @Override public MenuItem setCheckable(boolean checkable) { this.checkable = checkable; return this; }
    @Override public boolean isCheckable() { return checkable; }
    /**
     * Checked is stored apart from checkable, so `setChecked(true)` on an item that is not
     * checkable still reports checked.
     */
    @Override public MenuItem setChecked(boolean checked) { this.checked = checked; return this; }
    @Override public boolean isChecked() { return checked; }
    /**
     * Visible and enabled both start true and change only through these setters.
     */
    @Override public MenuItem setVisible(boolean visible) { this.visible = visible; return this; }
    @Override public boolean isVisible() { return visible; }
    @Override public MenuItem setEnabled(boolean enabled) { this.enabled = enabled; return this; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public boolean hasSubMenu() { return false; }
    @Override public SubMenu getSubMenu() { return null; }
    /**
     * The listener is dropped and never called, so clicks must be handled by whoever receives this
     * item.
     */
    @Override public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) { return this; }
    @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return null; }
    /**
     * Show-as-action flags are ignored; the item has no action bar placement.
     */
    @Override public void setShowAsAction(int action) { }
    @Override public MenuItem setShowAsActionFlags(int action) { return this; }
    /**
     * No action view is ever kept, so `getActionView` returns null even after a set.
     */
    @Override public MenuItem setActionView(View view) { return this; }
    @Override public MenuItem setActionView(int resId) { return this; }
    @Override public View getActionView() { return null; }
    @Override public MenuItem setActionProvider(ActionProvider provider) { return this; }
    @Override public ActionProvider getActionProvider() { return null; }
    /**
     * With no action view, expanding and collapsing always report failure.
     */
    @Override public boolean expandActionView() { return false; }
    @Override public boolean collapseActionView() { return false; }
    @Override public boolean isActionViewExpanded() { return false; }
    @Override public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { return this; }
}

package remote.model;

/**
 * One customisable remote key: its place in RemoteControlFragment.buttons, its display name, the
 * command it sends, and which slot of which remote page holds it.
 */
public class DialogItem {

    /**
     * Whether the key can be picked (WAITING), is held by a slot (ADDED), or has no command (NONE).
     */
    public enum ButtonState {
        NONE,
        WAITING,
        ADDED
    }

    /**
     * The six user slots of a remote page.
     */
    public enum ButtonSlot {
        /**
         * NONE is not one of the six slots.
         */
        NONE,
        FIRST,
        SECOND,
        THIRD,
        FOURTH,
        FIFTH,
        SIXTH
    }

    /**
     * The remote page a slot belongs to.
     */
    public enum RemoteType {
        NONE,
        FIRST_REMOTE,
        SECOND_REMOTE
    }

    private int index;
    private int nameResId;
    private String resName;
    private ButtonState state;
    private ButtonSlot slot;
    private RemoteType remoteType;
    private String editableName;

    /**
     * @param index        position in RemoteControlFragment.buttons (the RegionButton ordinal)
     * @param nameResId    string resource of the display name
     * @param resName      symbol name of that resource
     * @param state        initial state
     * @param slot         slot holding the key
     * @param remoteType   page of that slot
     * @param editableName the key's command, "NONE" when the TV lacks it
     */
    public DialogItem(int index, int nameResId, String resName, ButtonState state, ButtonSlot slot,
            RemoteType remoteType, String editableName) {
        this.index = index;
        this.nameResId = nameResId;
        this.resName = resName;
        this.state = state;
        this.slot = slot;
        this.remoteType = remoteType;
        this.editableName = editableName;
    }

    public int getIndex() {
        return index;
    }

    public int getNameResId() {
        return nameResId;
    }

    /**
     * The same resource as getNameResId.
     */
    public int getLabelResId() {
        return nameResId;
    }

    public String getEditableName() {
        return editableName;
    }

    /**
     * The value stored for a slot; matched against getEditableName when slots are restored.
     */
    public String getValue() {
        return editableName;
    }

    /**
     * getEditableName, getValue, getCommand and getKey all return the same command string.
     */
    public String getCommand() {
        return editableName;
    }

    public String getKey() {
        return editableName;
    }

    public ButtonState getState() {
        return state;
    }

    public void setState(ButtonState state) {
        this.state = state;
    }

    public ButtonSlot getSlot() {
        return slot;
    }

    public void setSlot(ButtonSlot slot) {
        this.slot = slot;
    }

    public void setRemoteType(RemoteType remoteType) {
        this.remoteType = remoteType;
    }
}

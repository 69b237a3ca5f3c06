// Stand-in for the MessageBox add-on's ButtonId: identifies the dialog buttons; caption is the default Polish caption.
package de.steinwedel.messagebox;

public enum ButtonId {
    OK("OK"), CANCEL("Anuluj"), YES("Tak"), NO("Nie"), SAVE("Zapisz"), IGNORE("Nie zapisuj");

    private final String caption;

    ButtonId(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}

package com.galberio.swing;

import javax.swing.JPanel;

public abstract class JPrefPanel extends JPanel
{
    public abstract String getName();

    /**
     * quando l'utente preme il bottone ok della finestra
     */
    public abstract void okButton();

    /**
     * quando l'utente preme il bottone annulla della finestra
     */
    public abstract void cancelButton();

    /**
     * prima che il panel venga visualizzato
     */
    public abstract void load();
}

/*
 * Provides a panel whose BorderLayout always holds exactly one component in each of its five
 * regions. The constructor fills every region with an empty zero-size JPanel. Each public add
 * overload throws, so children change only through the five setters, which swap a region's
 * occupant and lay the panel out again.
 */
package com.galberio.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class BorderPanel extends JPanel {

    private JComponent   northComponent   ;
    private JComponent   southComponent   ;
    private JComponent   centerComponent  ;
    private JComponent   eastComponent    ;
    private JComponent   westComponent    ;
    
    public BorderPanel() {
        super();
    	
        // Zero preferred sizes make an empty region take no space, since BorderLayout sizes north
        // and south by preferred height and east and west by preferred width.
        setLayout(new BorderLayout());

        northComponent = new JPanel();
        northComponent.setPreferredSize(new Dimension(0,0));

        southComponent = new JPanel();
        southComponent.setPreferredSize(new Dimension(0,0));

        centerComponent = new JPanel();
        centerComponent.setPreferredSize(new Dimension(0,0));

        eastComponent = new JPanel();
        eastComponent.setPreferredSize(new Dimension(0,0));

        westComponent = new JPanel();
        westComponent.setPreferredSize(new Dimension(0,0));

        // super.add reaches Container directly, bypassing the throwing overrides below.
        super.add(northComponent, BorderLayout.NORTH);
        super.add(southComponent, BorderLayout.SOUTH);
        super.add(centerComponent, BorderLayout.CENTER);
        super.add(eastComponent, BorderLayout.EAST);
        super.add(westComponent, BorderLayout.WEST);
    }

    /**
     * Every inherited add path is blocked, so each region's field always names the component
     * actually placed there.
     */
    @Override
    public Component add(Component comp) {
        throw new RuntimeException("use the setter instead");
    }

    @Override
    public Component add(Component comp, int index) {
        throw new RuntimeException("use the setter instead");
    }

    @Override
    public void add(Component comp, Object constraints) {
        throw new RuntimeException("use the setter instead");
    }

    @Override
    public void add(Component comp, Object constraints, int index) {
        throw new RuntimeException("use the setter instead");
    }

    @Override
    public Component add(String name, Component comp) {
        throw new RuntimeException("use the setter instead");
    }

    public void setNorthComponent(JComponent component) {
        // The old occupant is removed first; otherwise it would stay a child of the panel even
        // though BorderLayout no longer lays it out.
        remove(northComponent);
        super.add(component, BorderLayout.NORTH);
        northComponent = component;
        // revalidate and repaint are needed because the swap can happen after the panel is already
        // shown.
        revalidate();
        repaint();
    }

    
    public void setSouthComponent(JComponent component) {
        remove(southComponent);
        super.add(component, BorderLayout.SOUTH);
        southComponent = component;
        revalidate();
        repaint();
    }

    
    public void setCenterComponent(JComponent component) {
        remove(centerComponent);
        super.add(component, BorderLayout.CENTER);
        centerComponent = component;
        revalidate();
        repaint();
    }

    
    public void setEastComponent(JComponent component) {
        remove(eastComponent);
        super.add(component, BorderLayout.EAST);
        eastComponent = component;
        revalidate();
        repaint();
    }

    
    public void setWestComponent(JComponent component) {
        remove(westComponent);
        super.add(component, BorderLayout.WEST);
        westComponent = component;
        revalidate();
        repaint();
    }


	
}

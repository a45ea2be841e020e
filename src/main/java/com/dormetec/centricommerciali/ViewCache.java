package com.dormetec.centricommerciali;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one list row's views so repeated lookups are avoided.
 */
public class ViewCache {
    private View baseView;
    private TextView textViewNome;
    private TextView textViewDesc;
    private ImageView imageViewLogo;
    private int m_idtesto;
    
    /**
     * Constructor to cache the layout pointers in the listview
     * @param baseView the row view holding the cached views
     * @param idtesto id of the text view for the name
     */
    public ViewCache(View baseView, int idtesto) {
                this.baseView = baseView;
                m_idtesto = idtesto;
    }
    
    /**
     * Get the text label for the name of the text
     * @return the name text view, looked up on first use
     */
    public TextView getTextViewNome() {
                // The lookup happens once. Later calls return the stored view, found by the id
                // given to the constructor.
                if (textViewNome == null) {
                            textViewNome = (TextView) baseView.findViewById(m_idtesto);
                }
                return textViewNome;
    }
    /**
     * Get the text label for the description of the text
     * @return the description text view
     */
    public TextView getTextViewDesc() {
                return textViewDesc;
    }
    /**
     * Get the image view for the logo image
     * @return the logo image view
     */
    public ImageView getImageViewLogo() {
                return imageViewLogo;
                
    }
}

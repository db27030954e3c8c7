// Stands in for me.henrytao:recyclerview's BaseAdapter (not served by Maven Central): only its
// plain ViewHolder, which header and footer rows use.
package me.henrytao.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseAdapter {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

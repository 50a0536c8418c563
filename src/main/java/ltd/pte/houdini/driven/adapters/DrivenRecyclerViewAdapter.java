/*
 * A base RecyclerView adapter that holds a loading flag which subclasses may count in
 * getItemCount. setIsLoading measures the count before and after flipping the flag. It then
 * notifies a single insertion or removal at the end of the list.
 */
package ltd.pte.houdini.driven.adapters;

import android.support.v7.widget.RecyclerView;

public abstract class DrivenRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Boolean isLoading = false;
    public DrivenRecyclerViewAdapter(){

    }

    public void setIsLoading(Boolean value){
        setIsLoading(value, true);
    }

    /**
     * Example: if the count goes from 10 to 11, notifyItemInserted(10) fires; from 11 to 10,
     * notifyItemRemoved(10). An unchanged count notifies nothing.
     */
    public void setIsLoading(Boolean value, Boolean notifyChange){
        int previousItemCount = getItemCount();
        isLoading = value;
        int currentItemCount = getItemCount();

        if(notifyChange){
            if(currentItemCount > previousItemCount)
                notifyItemInserted(previousItemCount);
            if(currentItemCount < previousItemCount)
                notifyItemRemoved(currentItemCount);
        }
    }

    public Boolean getIsLoading(){
        return isLoading;
    }
}

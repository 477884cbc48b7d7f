/*
 * Renders each End of a Game as a row showing points and totals for both sides, the end number,
 * and a background colour for the check status. getView reuses rows through a ViewHolder and reads
 * two display preferences on every call. pref_pointsStyle is the text shown for a zero, and
 * pref_totalStyle set to "Blank" hides the total of the side that did not score. Totals are read
 * from the End as stored, so they reflect the last Game recalculation.
 */
package uk.co.zallarex.scorecard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class GameAdaptor extends ArrayAdapter<End>
{
	private Context context;
	private int resource;
	private Game objectsList;
	private int resLeftPoints;
	private int resLeftTotal;
	private int resEndNo;
	private int resRightPoints;
	private int resRightTotal;
	private SharedPreferences sharedPref;

	public GameAdaptor(
			@NonNull Context context,
			int resource,
			@NonNull List<End> objects,
			int resLeftPoints,
			int resLeftTotal,
			int resEndNo,
			int resRightPoints,
			int resRightTotal) {
		super(context, resource, objects);
		this.context = context;
		this.resource = resource;
		// The list must be a Game, or this cast throws.
		this.objectsList = (Game)objects;
		this.resLeftPoints = resLeftPoints;
		this.resLeftTotal = resLeftTotal;
		this.resEndNo = resEndNo;
		this.resRightPoints = resRightPoints;
		this.resRightTotal = resRightTotal;
    	sharedPref = context.getSharedPreferences("uk.co.zallarex.scorecard_preferences", Context.MODE_PRIVATE);
	}


	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        View view;
	    // A fresh row is inflated and its five TextViews are looked up once. The holder is kept as
	    // the view tag so recycled rows skip findViewById.
	    if(convertView == null)
	    {	// Need to create tab row view
	        holder = new ViewHolder();
	        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	        view = inflater.inflate(resource, parent, false);
	        holder.leftPoints  = (TextView)view.findViewById(resLeftPoints);
	        holder.leftTotal  = (TextView)view.findViewById(resLeftTotal);
	        holder.endNo  = (TextView)view.findViewById(resEndNo);
	        holder.rightPoints = (TextView)view.findViewById(resRightPoints);
	        holder.rightTotal = (TextView)view.findViewById(resRightTotal);
	        view.setTag(holder);
	    }
	    else
	    {	// Reuse an existing view
	        holder = (ViewHolder) convertView.getTag();
	        view = convertView;
	    }
    	int points = objectsList.get(position).getPoints();
    	int leftTotal = objectsList.get(position).getLeftTotal();
    	int rightTotal = objectsList.get(position).getRightTotal();
    	String totalStyle = sharedPref.getString("pref_totalStyle", "Blank");

    	// Points are signed, so -3 shows 3 on the left and the zero-points text on the right.
    	if(points < 0)
    	{	// Reverse sign for display of points
    		holder.leftPoints.setText(Integer.toString(-points));
    		holder.rightPoints.setText(getZeroPointsString());
    	}
    	else if(points > 0)
    	{
    		holder.leftPoints.setText(getZeroPointsString());
    		holder.rightPoints.setText(Integer.toString(points));
    	}
    	else
    	{
    		holder.leftPoints.setText(getZeroPointsString());
    		// 0 points for both players
    		holder.rightPoints.setText(getZeroPointsString());
    	}
    	// With the "Blank" style, an end scored 2 by the right shows only the right total, and a
    	// 0-point end shows neither total. Any other style shows both totals.
    	if(points < 0 || !totalStyle.equals("Blank"))
    	{
    		// A total of 0 shows the zero-points text instead of a digit.
    		if(leftTotal == 0) {
    			holder.leftTotal.setText(getZeroPointsString());
    		} else {
           		holder.leftTotal.setText(Integer.toString(leftTotal));
    		}
    	}
    	else
    	{	// Don't display points for opponent's total
    		holder.leftTotal.setText("");
    	}
    	if(points > 0 || !totalStyle.equals("Blank"))
    	{
    		if(rightTotal == 0) {
    			holder.rightTotal.setText(getZeroPointsString());
    		} else {
        		holder.rightTotal.setText(Integer.toString(rightTotal));
    		}
    	}
    	else
    	{	// Don't display points for opponent's total
    		holder.rightTotal.setText("");
    	}
        // Positions count from 0, so the first row is labelled 1.
        holder.endNo.setText(Integer.toString(position + 1));
		switch(objectsList.get(position).getStatus())
		{
		// Every status sets a colour because recycled rows keep the colour of the end they last
		// showed.
		case End.NO_CHECK: // Reset if a check has been removed
	        holder.endNo.setBackgroundColor(context.getResources().getColor(R.color.BOWRAP_GREEN));
			break;
		case End.CHECKED:
	        holder.endNo.setBackgroundColor(Color.GREEN);
			break;
		case End.CHECK_DUE:
	        holder.endNo.setBackgroundColor(Color.RED);
			break;
		}
	    return view;
	}


	/**
	 * Falls back to "-" when the preference is unset.
	 */
	private String getZeroPointsString() {
    	return(sharedPref.getString("pref_pointsStyle", "-"));
	}


 private static class ViewHolder
    {
        TextView leftPoints;
        TextView leftTotal;
        TextView endNo;
        TextView rightPoints;
        TextView rightTotal;
    }
}

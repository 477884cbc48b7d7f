/*
 * Holds one end's result as a single signed points value, negative when the left side scored and
 * positive for the right, along with running totals and a check status. An end can be built from a
 * points number, from text such as "3-0 (Checked)", or from an end XML element. toElement writes
 * the XML form that the Element constructor reads back. Totals start at -1 and are filled in by
 * Game.calculate.
 */
package uk.co.zallarex.scorecard;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class End
{
	/**
	 * These are the check states. CHECK_DUE is never written to XML, so only CHECKED survives a
	 * save and reload.
	 */
	public static final int NO_CHECK = 0;
	public static final int CHECKED = 1;
	public static final int CHECK_DUE = 2;

    private int leftTotal;
    private int rightTotal;
    private int points;
    private int status;

    End(int points) {
        this.points = points;
        this.leftTotal = -1;	// Not yet calculated
        this.rightTotal = -1;	// Not yet calculated
        this.status = NO_CHECK;
    }

    public End(int points, int leftTotal, int rightTotal, int status) {
        super();
        this.points = points;
        this.leftTotal = leftTotal;
        this.rightTotal = rightTotal;
        this.status = status;
    }

    /**
     * Parses "left-right". A positive left count becomes negative points, so "3-0" gives -3.
     * Otherwise the right count is read up to any " (" suffix, so "0-2 (Check due)" gives 2. A
     * missing dash or an unparsable number leaves 0.
     */
    End(String pointsString) {
    	int p = 0;
    	try {
	        int separator = pointsString.indexOf('-');
	        if(separator < 0)	// Invalid format
	        	throw(new NumberFormatException());
	    	p = Integer.parseInt(pointsString.substring(0, separator));
	    	if(p > 0)	// Awarded points to right player
	    		p = -p;
	    	else {
	    		int suffix = pointsString.indexOf(" (");
		    	p = Integer.parseInt(pointsString.substring(separator + 1, suffix < 0 ? pointsString.length() : suffix));
	    	}
    	} catch(NumberFormatException nfe) {	// Bad formatting
    	}
    	points = p;
        leftTotal = -1;
        rightTotal = -1;
        // "(Check due)" is tested first, and the status comes from the whole text even when
        // parsing failed.
        if(pointsString.contains("(Check due)"))
        	status = CHECK_DUE;
        else if(pointsString.contains("(Checked)"))
        	status = CHECKED;
        else
        	status = NO_CHECK;
    }

    End(Element end) {
        leftTotal = -1;	// Not yet calculated
        rightTotal = -1;	// Not yet calculated
        String pointsString;
        Element pointsElement;
        if(end.hasAttribute("checked"))
        	status = CHECKED;
        else
        	status = NO_CHECK;
        // A missing points child means a drawn end, which matches toElement leaving it out when
        // points are 0.
        if(end.getFirstChild() == null || end.getFirstChild().getNodeType() != Node.ELEMENT_NODE)
        	points = 0;
        else
        {
            pointsElement = (Element)end.getFirstChild();
            pointsString = pointsElement.getTextContent();
            // The text holds the unsigned count, and the winner attribute restores the sign.
            if(pointsElement.getAttribute("winner").equals("left"))
            	pointsString = "-" + pointsString;
	        try {
				points = Integer.parseInt(pointsString);
			} catch (NumberFormatException e) {
				points = 0;
			}
        }
    }

    public int getPoints() {
		return points;
	}

	public int getStatus()
	{
		return status;
	}

	public void setPoints(int points)
	{
		this.points = points;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getLeftTotal() {
		return leftTotal;
	}

	public int getRightTotal() {
		return rightTotal;
	}

	public void setLeftTotal(int leftTotal) {
		this.leftTotal = leftTotal;
	}

	public void setRightTotal(int rightTotal) {
		this.rightTotal = rightTotal;
	}

	public Element toElement(Document xmlDoc)
	{
    	Element endElement = xmlDoc.createElement("end");
    	Element pointsElement = xmlDoc.createElement("points");
    	if(status == CHECKED)
    		endElement.setAttribute("checked", "checked");
    	if(points < 0) {
    		pointsElement.setAttribute("winner", "left");
    		pointsElement.appendChild(xmlDoc.createTextNode(Integer.toString(-points)));
    	} else if(points > 0) {
    		pointsElement.setAttribute("winner", "right");
    		pointsElement.appendChild(xmlDoc.createTextNode(Integer.toString(points)));
    	}
    	if(points != 0)
    		endElement.appendChild(pointsElement);
		return endElement;
	}

}

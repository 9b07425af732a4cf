package com.velvedex.ncw.applet.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;

/**
 * Formats the incoming tool Nova into a <code>CompoundTool</code> object.
 * It acts as a client-side tool factory.
 */
public class ToolFormatConverter {

    /**
     * Constructor with no arguments.
     */
    public ToolFormatConverter() {
    }

    public CompoundTool convertTool(Nova cmpdToolNova) throws BadToolTypeException {
	
	//Ensure that the argument is OK.
	assert cmpdToolNova != null : "cmpdToolNova must not be null!";
	
	CompoundTool cmpdTool = null;
	try {
	    //Firstly try to create a compound tool.
	    cmpdTool = createCmpdTool(cmpdToolNova);
	    
	    //Now parse through the child Novas and create the required tool
	    //objects.
	    for (int i = 0; i < cmpdToolNova.getNovaCount(); i++) {
		Nova toolNova = cmpdToolNova.getNovaAt(i);
		
		//Create the correct converter object.
		ToolConverter toolConverter = createToolConverter(toolNova);
		
		//Create the correct Tool type.
		Tool tool = toolConverter.convertTool(toolNova);
		
		//Add the tool to the compound tool.
		boolean putSuccess = cmpdTool.putTool(tool);
		assert putSuccess : "putTool must return true!";
	    }
	}
	catch(BadToolTypeException btte) {
	    //This exception is thrown by createToolConverter(); we must rethrow
	    //it up the stack!
	    throw btte;
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	
	return cmpdTool;
    }
    
    /**
     * Creates the compound tool from the name and acl properties of the Nova.
     * @param cmpdToolNova the Nova describing the compound tool.
     * @return the compound tool, or null if a property is missing.
     */
    protected CompoundTool createCmpdTool(Nova cmpdToolNova) {
	
	//Ensure that the argument is OK.
	assert cmpdToolNova != null : "cmpdToolNova must not be null!";
	
	//Now create the compound tool.
	CompoundTool cmpdTool = null;
	try {
	    cmpdTool = new CompoundToolImpl((String)cmpdToolNova.getProperty("name"), 
		(String)cmpdToolNova.getProperty("acl"));
	}
	catch(NoSuchItemException nsie) {
	    nsie.printStackTrace();
	}
	return cmpdTool;
    }
    
    /**
     * Creates the correct tool converter to use for the 
     * specific tool.
     * @param toolNova the Nova used to create the tool.
     * @return ToolConverter the correct tool converter for this return type.
     * @throws BadToolTypeException if the tool type is not recognised.
     */
    private ToolConverter createToolConverter(Nova toolNova) throws BadToolTypeException {
	
	//Make sure that the argument is legal.
	assert toolNova != null : "toolNova must not be null!";
	
	//Create the correct converter.
	ToolConverter toolConverter = null;
	String toolType = toolNova.getType();
	if (toolType.equals("sql")) {
	    toolConverter = new SqlToolConverter();
	}
	else if (toolType.equals("journal")) {
	    toolConverter = new JournalToolConverter();
	}
	else if (toolType.equals("cgiurl")) {
	    toolConverter = new CgiUrlToolConverter();
	}
	else if (toolType.equals("cmdline")) {
	    toolConverter = new CmdLineToolConverter();
	}
	else {
	    //Throw an exception to the client here.
	    throw new BadToolTypeException("Invalid tool type: " + toolType);
	}
	return toolConverter;
    }
    
}

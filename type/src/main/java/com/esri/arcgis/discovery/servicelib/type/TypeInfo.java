package com.esri.arcgis.discovery.servicelib.type;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Base class for type or object information that can be read from
 * and written to XML and JSON.
 * 
 */ 

public abstract class TypeInfo {
    
   
    /**
     * Name of the type or object
     */
    public final static String TAG_NAME = "Name";
    
    /**
     * Description of the type or object
     */
    public final static String TAG_DESCRIPTION = "Description";
    
    
    /**
     * Display name of the object or type
     */
    public final static String TAG_DISPLAYNAME = "DisplayName";
    
    
    /**
     * CLSID of the type or object
     */
    public final static String TAG_CLSID    = "CLSID";
    
    /**
     * PROG_ID for type or object
     */
    public final static String TAG_PROGID   = "PROGID";
    
    /**
     * Configuration CLSID of the type or object
     */
    public final static String TAG_CFG_FACTORY_CLSID    = "CfgFactoryPROGID";
    
    /**
     * Object factory CLSID
     */
    public final static String TAG_OBJ_FACTORY_CLSID    = "ObjectFactoryCLSID";
    
    /**
     * Private tag name to indicate if a specific type
     * is private or not.
     */
    public final static String TAG_PRIVATE         = "Private";
    
    /**
     * Set of Info properties
     * 
     */
    public final static String TAG_INFO             = "Info";
    
    /**
     * Set of type properties
     */
    public final static String TAG_PROPERTIES       = "Properties";
    
    /**
     * Set of Object properties
    */
    public final static String TAG_OBJ_PROPERTIES   =  "ObjectProperties";
    
    /**
     * Resources for the type or object
     */
    public final static String TAG_RESOURCES        = "Resources";
    
    /**
     * All web capabilities supported on this object
     */
    public final static String TAG_ALL_WEB_CAPABILITES    = "AllWebCapabilities";
    
    /**
     * Tag name to get/set allowed upload file types
     */
    public final static String TAG_ALLOWED_UPLOAD_FILE_TYPES    = "AllowedUploadFileTypes";
    
    /**
     * Tag name to get/set max upload file size
     */
    public final static String TAG_MAX_UPLOAD_FILE_SIZE         = "MaxUploadFileSize";
    
    /**
     * Parent service type name if exists
     */
    public final static String TAG_PARENT_SERVICE_TYPE  =  "ParentServiceType";
    
    /**
     * Name of the tag element indicating if the type is deprecated.
     */
    public final static String TAG_DEPRECATED           = "Deprecated";

    /**
     * File attribute name
     */
    public final static String ATTR_FILE = "file";
    
    /* Root tag name */
    private String rootTagName = null;
        
    /** Service type or object name */
    private String name = null;
    
    /** Description */
    private String description = null;
    
    /** DisplayName */
    private String displayName = null;
    
    /* Type CLSID */
    private String typeCLSID = null;
    
    /** Config factory CLSID */
    private String configFactoryCLSID = null;
    
    /* Object factory CLSID */
    private String objectFactoryCLSID = null;
    
    /* Whether a type is private or not */
    private boolean isPrivate = false;
    
    /* If a type is a deprecated one */
    private boolean isDeprecated = false;
    
    /* Max upload file size */
    private long maxUploadFileSize = -1L;
    
    /* Types of allowed upload file */
    private String allowedUploadFileTypes = null;
    
    /** Info properties */
    private Map<String, String> infoProperties = new HashMap<String, String>();
    
    /** Service type properties */
    private Map<String, String> typeProperties = new HashMap<String, String>();
    
    /*  Resources for the type*/
    private Map<String, String> resourceProperties = new HashMap<String, String>();
    
    /** Service Object creation properties */
    private Map<String, PropertyInfo> objectProperties = new HashMap<String, PropertyInfo>();
    
    /**
     * AGSType Info constructor
     * @param tagName Root tag name.
     */
    protected TypeInfo(
            String tagName  // Root tag name 
    ) {
        Args.checkForNull( tagName );
        this.rootTagName = tagName;
    }
    
    /**
     * AGSType Info constructor.
     * @param tagName Root tag name.
     * @param domElement Xml element holding the type description.
     * @throws Exception If no name is found or a value cannot be parsed.
     */
    protected TypeInfo(
            String tagName,  // Root name
            Element domElement
    ) throws Exception {
        this( tagName );
        
        Args.checkForNull( domElement );
        
        NodeList nodeList  = domElement.getChildNodes();
        Element  childElement = null;
        
        for( int i=0; i < nodeList.getLength(); i++){
            // Only element children are processed
            if( nodeList.item( i ).getNodeType() == Node.ELEMENT_NODE ){
                childElement = (Element)nodeList.item( i );
                
                if( childElement.getTagName().equalsIgnoreCase( decode(5329, 20745) ) ){
                    // Name value
                    this.name = childElement.getTextContent();
                }
                else if( childElement.getTagName().equalsIgnoreCase( decode(5322, 25893) ) ){
                    // Display name value
                    this.displayName = childElement.getTextContent();
                }
                else if( childElement.getTagName().equalsIgnoreCase( decode(5343, 22231) ) ){
                    // Type CLSID value
                    this.typeCLSID = childElement.getTextContent();
                }
                else if( childElement.getTagName().equalsIgnoreCase( decode(5330, 14770) ) ){
                    // Description value
                    this.description = childElement.getTextContent();
                }
                else if( childElement.getTagName().equalsIgnoreCase( decode(5337, 4001) ) ){
                    // Type CLSID value
                    this.typeCLSID = childElement.getTextContent();
                } 
                else if( childElement.getTagName().equalsIgnoreCase( decode(5340, -7371) ) ){
                    // ConfigFactoryCLSID value
                    this.configFactoryCLSID = childElement.getTextContent();
                } 
                else if( childElement.getTagName().equalsIgnoreCase( decode(5317, 11706) ) ){
                    // ObjectFactoryCLSID value
                    this.objectFactoryCLSID = childElement.getTextContent();
                }
                else if( childElement.getTagName().equalsIgnoreCase( decode(5320, 25229) ) ){
                    // AllowedUploadFileTypes value
                    this.allowedUploadFileTypes = childElement.getTextContent();
                }
                else if( childElement.getTagName().equalsIgnoreCase( decode(5324, 19062) ) ){
                    // MaxUploadFileSize value
                    this.maxUploadFileSize = Long.parseLong( childElement.getTextContent() );
                }
                else if( childElement.getTagName().equalsIgnoreCase( decode(5321, 24878) ) ){
                    // Information properties
                    this.infoProperties = XMLUtil.extractProperties( childElement.getChildNodes() );
                }
                else if( childElement.getTagName().equalsIgnoreCase( decode(5342, 29506) ) ){
                    // Set of <key,value> type properties
                    this.typeProperties = XMLUtil.extractProperties( childElement.getChildNodes() );
                }
                else if( childElement.getTagName().equalsIgnoreCase( decode(5334, 5156) ) ){
                    // Resources for service type
                    this.resourceProperties = XMLUtil.extractProperties( childElement.getChildNodes() );
                }
                else if( childElement.getTagName().equalsIgnoreCase( decode(5333, -31702) ) ){
                    // Service is private
                    this.isPrivate = Boolean.parseBoolean( childElement.getTextContent() );
                }
                else if( childElement.getTagName().equalsIgnoreCase( decode(5326, 18259) ) ){
                    // Service is deprecated
                    this.isDeprecated = Boolean.parseBoolean( childElement.getTextContent() );
                }
            }
        }
        
        // Last validation 
        if( this.name == null ){
            throw new Exception( decode(5316, 19900) );
        }
    }
    
    /**
     * Gets resource property value
     * @param propName Resource property name
     * @return Value for the given resource property name
     */
    public String getResourceProperty( String propName ) {
        return resourceProperties.get(propName);
    }
    
    /**
     * Sets resource property value
     * @param propName Resource property name
     * @param propValue Resource property value
     */
    public void setResourceProperty( String propName, String propValue ){
        resourceProperties.put( propName, propValue);
    }
    
    /**
     * @return Copy of all resource properties
     */
    public Map<String,String> getAllResourceProperties() {
        return new HashMap<String,String>(resourceProperties);
    }
    
    /**
     * Get information property value 
     * @param propName Information property name whose value will be returned.
     * @return Returns a value for the given information property name
     */
    public String getInfoProperty( String propName ) {
        return infoProperties.get(propName);
    }
    
    /**
     * Sets information property for the service type
     * @param propName  Name of the property.
     * @param propValue Property value.
     */
    public void setInfoProperty( String propName, String propValue ){
        infoProperties.put( propName, propValue);
    }
    
    /**
     * Returns all information properties for the current service
     * @return Map with all set information based properties.
     */
    public  Map<String,String> getAllInfoProperties() {
        return new HashMap<String,String>(infoProperties);
    }
    
    /**
     * Sets type property value
     * @param propName Type property name to be set
     * @param propValue Type property value to be set
     */
    public void setTypeProperty( String propName, String propValue ){
        typeProperties.put( propName, propValue);
    }
    
    /**
     * Gets type property value 
     * @param propName Type property name whose value will be returned
     * @return Returns a value for the given type property name
     */
    public String getTypeProperty( String propName ) {
        return typeProperties.get(propName);
    }
    
    /**
     * Gets all type properties that have been set to the current object
     * @return Returns all type properties that have been set for the current type
     */
    public Map<String,String> getAllTypeProperties() {
        return new HashMap<String,String>( typeProperties );
    }
    
    /**
     * Use to add more object properties that will be set to created object
     * @param propName  Object property name
     * @param propInfo Object property value
     */
    public void setObjectProperty( String propName, PropertyInfo propInfo ){
        this.objectProperties.put( propName, propInfo );
    }
    
    /**
     * Used to get object property value by specific name
     * @param propName Property name
     * @return Object's property value
     */
    public PropertyInfo getObjectProperty( String propName ) {
        return objectProperties.get(propName);
    }
    
    /**
     * @return Returns all object property name/value
     */
    public Map<String, PropertyInfo> getAllObjectProperties() {
        return new HashMap<String, PropertyInfo>( objectProperties );
    }
    
    /**
     * @return Root tag name
     */
    public String getRootTagName(){
        return this.rootTagName;
    }
    
    /**
     * Gets the maximum upload file size for the current type
     * @return Max upload file size
     */
    public long getMaxUploadFileSize() {
        return maxUploadFileSize;
    }
    
    /**
     * @param maxUploadFileSize Max upload file size
     */
    public void setMaxUploadFileSize(long maxUploadFileSize) {
        this.maxUploadFileSize = maxUploadFileSize;
    }
    
    /**
     * Let's you know what kind of allowed file types do you allowed to upload for the current type
     * @return Allowed file types
     */
    public String getAllowedUploadFileTypes() {
        return allowedUploadFileTypes;
    }
    
    /**
     * @param allowedUploadFileTypes Allowed upload file types
     */
    public void setAllowedUploadFileTypes(
            String allowedUploadFileTypes) {
        this.allowedUploadFileTypes = allowedUploadFileTypes;
    }
    
    /**
     * Gets service type name
     * @return Service type name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets service type name
     * @param name Service type name
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Gets service type description
     * @return Service type description
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Sets service type description
     * @param description Service type description
     */
    public void setDescription( String description ) {
        this.description = description;
    }
    
    /**
     * Get type display name
     * @return Type display name
     */
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * Set type display name
     * @param displayName Type display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    /**
     * Gets type or object factory CLSID
     * @return Type or object factory CLSID
     */
    public String getTypeCLSID() {
        if ((objectFactoryCLSID != null) && !objectFactoryCLSID.isEmpty()){
            return objectFactoryCLSID+'*';
        }
        return typeCLSID;
    }
    
    /**
     * Sets type or object factory CLSID
     * @param typeCLSID Type or object factory CLSID
     */
    public void setTypeCLSID( String typeCLSID ) {
        this.typeCLSID = typeCLSID;
    }
    
    /**
     * Gets configuration factory CLSID
     * @return Configuration factory CLSID
     */
    public String getConfigFactoryCLSID() {
        return configFactoryCLSID;
    }

    /**
     * Sets configuration factory CLSID
     * @param cfCLSID Configuration factory CLSID
     */
    public void setConfigFactoryCLSID( String cfCLSID ) {
        configFactoryCLSID = cfCLSID;
    }
    
    /**
     * Gets object factory CLSID
     * @return Object factory CLSID
     */
    public String getObjectFactoryCLSID() {
        return objectFactoryCLSID;
    }
    
    /**
     * Sets object factory CLSID
     * @param ofCLSID Object factory CLSID
     */
    public void setObjectFactoryCLSID( String ofCLSID ) {
        this.objectFactoryCLSID = ofCLSID;
    }

    /***
     * Establishes if the service is private or not
     * @return Returns true if the current type is a private one
     */
    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * Marks the current type as a private one
     * @param isPrivate Whether the current type is a private or not
     */
    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /***
     * Establishes if the service is deprecated or not
     * @return Returns true if the current type is a deprecated one
     */
    public boolean isDeprecated() {
        return isDeprecated;
    }

    /**
     * Marks the current type as a deprecated one
     * @param isDeprecated Whether the current type is a deprecated one or not
     */
    public void setDeprecated(boolean isDeprecated) {
        this.isDeprecated = isDeprecated;
    }

    /**
     * Returns a JSON representation of the current object
     * @return Returns new JSONObject
     */
    public JSONObject toJSON(){
        JSONObject result = new JSONObject();
        
        result.put(decode(5335, 10474), this.getName());
        
        result.put(decode(5327, 27501), this.getDisplayName());
        
        result.put(decode(5336, 24829), this.getTypeCLSID() );
        
        result.put(decode(5325, 7553), this.getDescription() );
        
        String cfgClsid = this.getConfigFactoryCLSID();
        if( cfgClsid != null ){
            result.put( decode(5341, -28840), cfgClsid );
        }
        
        result.putOpt( decode(5332, 12810), this.getMaxUploadFileSize() );
        
        result.putOpt( decode(5328, -25488), this.getAllowedUploadFileTypes() );
        
        String objectFactoryCLSID = this.getObjectFactoryCLSID();
        if( objectFactoryCLSID != null ){
            result.put( decode(5338, -21849), objectFactoryCLSID );
        }
        
        // List of AGS type proprties for specific type
        Map<String,String> typeProperties = this.getAllTypeProperties();
        
        result.put( decode(5339, -10550), new JSONObject(typeProperties) );
        
        // List of info type properties
        Map<String,String> infoProperties = this.getAllInfoProperties();
        
        // information JSONObjet
        result.put( decode(5331, 21597), new JSONObject(infoProperties) );
        
        // List of resource type properties
        Map<String,String> resourceProperties = this.getAllResourceProperties();
        
        // Resources JSONObjet
        result.put(decode(5323, -10038), new JSONObject(resourceProperties) );
        
        return result;
    }
    
    /**
     * Returns a XML, DOM Element representation of the current object.
     * @param xmlDoc Xml document object.
     * @return Element in Xml representation.
     * @throws Exception Exception object.
     */
    public Element toXMLElement( Document xmlDoc ) throws Exception {
        
        // Type info Element for def file
        Element typeInfoElement = xmlDoc.createElement( this.rootTagName );
        
        XMLUtil.createChildElement( typeInfoElement, decode(5335, 10474), this.getName() );
        
        XMLUtil.createChildElement( typeInfoElement, decode(5327, 27501), this.getDisplayName() );
        
        XMLUtil.createChildElement( typeInfoElement, decode(5336, 24829), this.getTypeCLSID()  );
        
        XMLUtil.createChildElement( typeInfoElement, decode(5325, 7553), this.getDescription() );
        
        XMLUtil.createChildElement( typeInfoElement, decode(5332, 12810), String.valueOf( this.getMaxUploadFileSize() ) );
        
        XMLUtil.createChildElement( typeInfoElement, decode(5328, -25488), this.getAllowedUploadFileTypes() );
        
        String cfgFactoryClsid = this.getConfigFactoryCLSID();
        
        if( cfgFactoryClsid != null ){
            XMLUtil.createChildElement( typeInfoElement, decode(5341, -28840), cfgFactoryClsid );
        }
        
        String objFactoryCLSID = this.getObjectFactoryCLSID();
        if( objFactoryCLSID != null ){
            XMLUtil.createChildElement( typeInfoElement, decode(5338, -21849), objFactoryCLSID );
        }
        
        // Properties set
        Element propsElement = XMLUtil.createChildElement( typeInfoElement, decode(5339, -10550), null );
        
        for( Map.Entry<String,String> property : this.getAllTypeProperties().entrySet() ){
            XMLUtil.createChildElement( propsElement,property.getKey(), property.getValue() );
        }
        
        // Info properties set
        Element infoElement = XMLUtil.createChildElement( typeInfoElement, decode(5331, 21597), null );
        
        for( Map.Entry<String,String> infoProp : this.getAllInfoProperties().entrySet() ){
            XMLUtil.createChildElement( infoElement,infoProp.getKey(), infoProp.getValue() );
        }
        
        // Resource properties set
        Element resourcesElement = XMLUtil.createChildElement( typeInfoElement, decode(5323, -10038), null );
        
        for( Map.Entry<String,String> resourceProps : this.getAllResourceProperties().entrySet() ){
            XMLUtil.createChildElement( resourcesElement,resourceProps.getKey(), resourceProps.getValue() );
        }
        
        return typeInfoElement;
    }

   /** String table, unpacked by the static initializer */
   private static final String[] encoded;
   /** Cache of decoded strings */
   private static final String[] decoded;
   public static boolean flag;

   static {
      String[] table = new String[26];
      int count = 0;
      int[] xorKey = { 24, 75, 119, 20, 23, 118, 30 };
      // Two packed blocks; each starts with a chunk of fixed length, later chunks are length-prefixed
      String[] blocks = { "", "" };
      int[] firstChunkLengths = { 16, 18 };
      for (int block = 0; block < blocks.length; block++) {
         String packed = blocks[block];
         int chunkLength = firstChunkLengths[block];
         int pos = 0;
         while (true) {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
               chars[k] = (char) (chars[k] ^ xorKey[k % 7]);
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= packed.length()) {
               break;
            }
            chunkLength = packed.charAt(pos);
            pos++;
         }
      }
      encoded = table;
      decoded = new String[26];
   }

   /**
    * Decodes an entry of the string table; results are cached.
    */
   private static String decode(int id, int seed) {
      int index = (id ^ 5341) & '\uffff';
      if (decoded[index] == null) {
         char[] chars = encoded[index].toCharArray();
         int key;
         switch (chars[0] & 255) {
            case 0:
               key = 232;
               break;
            case 1:
               key = 118;
               break;
            case 2:
               key = 51;
               break;
            case 3:
               key = 29;
               break;
            case 4:
               key = 94;
               break;
            case 5:
               key = 26;
               break;
            case 6:
               key = 95;
               break;
            case 7:
               key = 82;
               break;
            case 8:
               key = 224;
               break;
            case 9:
               key = 203;
               break;
            case 10:
               key = 191;
               break;
            case 11:
               key = 211;
               break;
            case 12:
               key = 14;
               break;
            case 13:
               key = 159;
               break;
            case 14:
               key = 55;
               break;
            case 15:
               key = 249;
               break;
            case 16:
               key = 28;
               break;
            case 17:
               key = 126;
               break;
            case 18:
               key = 179;
               break;
            case 19:
               key = 155;
               break;
            case 20:
               key = 9;
               break;
            case 21:
               key = 151;
               break;
            case 22:
               key = 167;
               break;
            case 23:
               key = 245;
               break;
            case 24:
               key = 174;
               break;
            case 25:
               key = 200;
               break;
            case 26:
               key = 111;
               break;
            case 27:
               key = 13;
               break;
            case 28:
               key = 100;
               break;
            case 29:
               key = 53;
               break;
            case 30:
               key = 184;
               break;
            case 31:
               key = 3;
               break;
            case 32:
               key = 192;
               break;
            case 33:
               key = 223;
               break;
            case 34:
               key = 84;
               break;
            case 35:
               key = 46;
               break;
            case 36:
               key = 18;
               break;
            case 37:
               key = 31;
               break;
            case 38:
               key = 166;
               break;
            case 39:
               key = 248;
               break;
            case 40:
               key = 113;
               break;
            case 41:
               key = 86;
               break;
            case 42:
               key = 255;
               break;
            case 43:
               key = 216;
               break;
            case 44:
               key = 147;
               break;
            case 45:
               key = 21;
               break;
            case 46:
               key = 90;
               break;
            case 47:
               key = 196;
               break;
            case 48:
               key = 164;
               break;
            case 49:
               key = 139;
               break;
            case 50:
               key = 63;
               break;
            case 51:
               key = 41;
               break;
            case 52:
               key = 6;
               break;
            case 53:
               key = 69;
               break;
            case 54:
               key = 188;
               break;
            case 55:
               key = 2;
               break;
            case 56:
               key = 65;
               break;
            case 57:
               key = 10;
               break;
            case 58:
               key = 198;
               break;
            case 59:
               key = 27;
               break;
            case 60:
               key = 145;
               break;
            case 61:
               key = 98;
               break;
            case 62:
               key = 218;
               break;
            case 63:
               key = 207;
               break;
            case 64:
               key = 215;
               break;
            case 65:
               key = 49;
               break;
            case 66:
               key = 154;
               break;
            case 67:
               key = 241;
               break;
            case 68:
               key = 104;
               break;
            case 69:
               key = 185;
               break;
            case 70:
               key = 240;
               break;
            case 71:
               key = 0;
               break;
            case 72:
               key = 176;
               break;
            case 73:
               key = 4;
               break;
            case 74:
               key = 96;
               break;
            case 75:
               key = 74;
               break;
            case 76:
               key = 161;
               break;
            case 77:
               key = 81;
               break;
            case 78:
               key = 177;
               break;
            case 79:
               key = 11;
               break;
            case 80:
               key = 25;
               break;
            case 81:
               key = 39;
               break;
            case 82:
               key = 253;
               break;
            case 83:
               key = 47;
               break;
            case 84:
               key = 170;
               break;
            case 85:
               key = 195;
               break;
            case 86:
               key = 67;
               break;
            case 87:
               key = 128;
               break;
            case 88:
               key = 15;
               break;
            case 89:
               key = 150;
               break;
            case 90:
               key = 23;
               break;
            case 91:
               key = 16;
               break;
            case 92:
               key = 212;
               break;
            case 93:
               key = 38;
               break;
            case 94:
               key = 42;
               break;
            case 95:
               key = 135;
               break;
            case 96:
               key = 19;
               break;
            case 97:
               key = 172;
               break;
            case 98:
               key = 48;
               break;
            case 99:
               key = 239;
               break;
            case 100:
               key = 102;
               break;
            case 101:
               key = 146;
               break;
            case 102:
               key = 80;
               break;
            case 103:
               key = 231;
               break;
            case 104:
               key = 194;
               break;
            case 105:
               key = 73;
               break;
            case 106:
               key = 45;
               break;
            case 107:
               key = 105;
               break;
            case 108:
               key = 142;
               break;
            case 109:
               key = 1;
               break;
            case 110:
               key = 180;
               break;
            case 111:
               key = 229;
               break;
            case 112:
               key = 148;
               break;
            case 113:
               key = 43;
               break;
            case 114:
               key = 112;
               break;
            case 115:
               key = 61;
               break;
            case 116:
               key = 33;
               break;
            case 117:
               key = 130;
               break;
            case 118:
               key = 204;
               break;
            case 119:
               key = 64;
               break;
            case 120:
               key = 156;
               break;
            case 121:
               key = 162;
               break;
            case 122:
               key = 97;
               break;
            case 123:
               key = 219;
               break;
            case 124:
               key = 99;
               break;
            case 125:
               key = 157;
               break;
            case 126:
               key = 222;
               break;
            case 127:
               key = 75;
               break;
            case 128:
               key = 226;
               break;
            case 129:
               key = 242;
               break;
            case 130:
               key = 175;
               break;
            case 131:
               key = 243;
               break;
            case 132:
               key = 22;
               break;
            case 133:
               key = 120;
               break;
            case 134:
               key = 178;
               break;
            case 135:
               key = 30;
               break;
            case 136:
               key = 91;
               break;
            case 137:
               key = 110;
               break;
            case 138:
               key = 106;
               break;
            case 139:
               key = 71;
               break;
            case 140:
               key = 168;
               break;
            case 141:
               key = 228;
               break;
            case 142:
               key = 88;
               break;
            case 143:
               key = 52;
               break;
            case 144:
               key = 8;
               break;
            case 145:
               key = 149;
               break;
            case 146:
               key = 131;
               break;
            case 147:
               key = 238;
               break;
            case 148:
               key = 87;
               break;
            case 149:
               key = 137;
               break;
            case 150:
               key = 181;
               break;
            case 151:
               key = 58;
               break;
            case 152:
               key = 85;
               break;
            case 153:
               key = 107;
               break;
            case 154:
               key = 182;
               break;
            case 155:
               key = 93;
               break;
            case 156:
               key = 89;
               break;
            case 157:
               key = 136;
               break;
            case 158:
               key = 114;
               break;
            case 159:
               key = 205;
               break;
            case 160:
               key = 141;
               break;
            case 161:
               key = 116;
               break;
            case 162:
               key = 66;
               break;
            case 163:
               key = 56;
               break;
            case 164:
               key = 123;
               break;
            case 165:
               key = 34;
               break;
            case 166:
               key = 115;
               break;
            case 167:
               key = 134;
               break;
            case 168:
               key = 92;
               break;
            case 169:
               key = 132;
               break;
            case 170:
               key = 208;
               break;
            case 171:
               key = 35;
               break;
            case 172:
               key = 233;
               break;
            case 173:
               key = 37;
               break;
            case 174:
               key = 50;
               break;
            case 175:
               key = 201;
               break;
            case 176:
               key = 40;
               break;
            case 177:
               key = 246;
               break;
            case 178:
               key = 225;
               break;
            case 179:
               key = 202;
               break;
            case 180:
               key = 144;
               break;
            case 181:
               key = 186;
               break;
            case 182:
               key = 199;
               break;
            case 183:
               key = 165;
               break;
            case 184:
               key = 214;
               break;
            case 185:
               key = 117;
               break;
            case 186:
               key = 234;
               break;
            case 187:
               key = 250;
               break;
            case 188:
               key = 109;
               break;
            case 189:
               key = 20;
               break;
            case 190:
               key = 122;
               break;
            case 191:
               key = 121;
               break;
            case 192:
               key = 76;
               break;
            case 193:
               key = 213;
               break;
            case 194:
               key = 251;
               break;
            case 195:
               key = 124;
               break;
            case 196:
               key = 140;
               break;
            case 197:
               key = 235;
               break;
            case 198:
               key = 209;
               break;
            case 199:
               key = 101;
               break;
            case 200:
               key = 24;
               break;
            case 201:
               key = 189;
               break;
            case 202:
               key = 36;
               break;
            case 203:
               key = 129;
               break;
            case 204:
               key = 127;
               break;
            case 205:
               key = 125;
               break;
            case 206:
               key = 173;
               break;
            case 207:
               key = 72;
               break;
            case 208:
               key = 83;
               break;
            case 209:
               key = 197;
               break;
            case 210:
               key = 7;
               break;
            case 211:
               key = 44;
               break;
            case 212:
               key = 252;
               break;
            case 213:
               key = 103;
               break;
            case 214:
               key = 12;
               break;
            case 215:
               key = 108;
               break;
            case 216:
               key = 244;
               break;
            case 217:
               key = 171;
               break;
            case 218:
               key = 32;
               break;
            case 219:
               key = 138;
               break;
            case 220:
               key = 190;
               break;
            case 221:
               key = 206;
               break;
            case 222:
               key = 183;
               break;
            case 223:
               key = 210;
               break;
            case 224:
               key = 79;
               break;
            case 225:
               key = 221;
               break;
            case 226:
               key = 230;
               break;
            case 227:
               key = 152;
               break;
            case 228:
               key = 236;
               break;
            case 229:
               key = 62;
               break;
            case 230:
               key = 227;
               break;
            case 231:
               key = 57;
               break;
            case 232:
               key = 77;
               break;
            case 233:
               key = 153;
               break;
            case 234:
               key = 70;
               break;
            case 235:
               key = 133;
               break;
            case 236:
               key = 54;
               break;
            case 237:
               key = 143;
               break;
            case 238:
               key = 169;
               break;
            case 239:
               key = 5;
               break;
            case 240:
               key = 78;
               break;
            case 241:
               key = 68;
               break;
            case 242:
               key = 237;
               break;
            case 243:
               key = 254;
               break;
            case 244:
               key = 158;
               break;
            case 245:
               key = 217;
               break;
            case 246:
               key = 187;
               break;
            case 247:
               key = 60;
               break;
            case 248:
               key = 59;
               break;
            case 249:
               key = 220;
               break;
            case 250:
               key = 17;
               break;
            case 251:
               key = 163;
               break;
            case 252:
               key = 247;
               break;
            case 253:
               key = 119;
               break;
            case 254:
               key = 193;
               break;
            default:
               key = 160;
         }

         int evenKey = (seed & 255) - key;
         if (evenKey < 0) {
            evenKey += 256;
         }

         int oddKey = ((seed & '\uffff') >>> 8) - key;
         if (oddKey < 0) {
            oddKey += 256;
         }

         for (int pos = 0; pos < chars.length; ++pos) {
            if (pos % 2 == 0) {
               chars[pos] = (char) (chars[pos] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 255;
            } else {
               chars[pos] = (char) (chars[pos] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 255;
            }
         }

         decoded[index] = (new String(chars)).intern();
      }

      return decoded[index];
   }
         
}

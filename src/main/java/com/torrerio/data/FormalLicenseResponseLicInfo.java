/*
 * One entry in a formal-license query result, filled by Genson from the response's public fields.
 * Of its fields, the shown code reads only id, which goes into the formal license request URL.
 */
package com.torrerio.data;

class FormalLicenseResponseLicInfo {
        public int allocationUserId=0;
        public String allocationUserMail="";
        public int days=0;
        public String id="";
        public int maxLogins=0;
        public String moduleCode="";
        public Boolean permanent=false;
        public String productId="";
        public String productType="";
        public int remainDays=0;
        public String snid="";
        public int status=-1;
        public long time=0;
        public int unlockNumber=0;
        public String version="";
  
}

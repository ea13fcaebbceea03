/*
 * Holds a result code and text on a lazily created singleton that registers itself with
 * InvokeServiceListenerSupport on the first getInstance call. When an invocation throws,
 * onException copies both values into the service context as retCode and ResultInfo; begin and end
 * events do nothing.
 */
package com.huawei.jaguar.commons.sdk.maintenance.statistics.perf;

import com.huawei.csc.usf.framework.trace.InvokeServiceListener;
import com.huawei.csc.usf.framework.trace.InvokeServiceListenerSupport;
import com.huawei.csc.usf.framework.trace.ServiceContext;

public class ONExceptionServiceListener implements InvokeServiceListener {  
private String resultCode;  
     
private String  resultInfo;
     
     
public String getResultInfo() {
return resultInfo;
}


public void setResultInfo(String resultInfo) {
this.resultInfo = resultInfo;
}


public String getResultCode() {  
return resultCode;  
}  
     
public void setResultCode(String resultCode) {  
this.resultCode = resultCode;  
}  


private static ONExceptionServiceListener instance = null;  
     
public static synchronized ONExceptionServiceListener getInstance() {  
if(null == instance) {  
   instance = new ONExceptionServiceListener();  
   InvokeServiceListenerSupport.register(instance);  
}  
   return instance;  
} 
public void onBegin(ServiceContext context) {  
    }  
public void onEnd(ServiceContext context) {  
    }  
/**
 * Reads the static singleton rather than this, so the values set through getInstance are the ones
 * copied.
 */
public void onException(ServiceContext context) {
// 填充数据
context.setAttribute("retCode",instance.getResultCode());
context.setAttribute("ResultInfo",instance.getResultInfo());    
}  
}

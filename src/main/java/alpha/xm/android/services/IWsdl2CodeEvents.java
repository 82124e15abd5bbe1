/*
 * Declares callbacks for a request's start, end, result by method name, and exception.
 */
package alpha.xm.android.services;

public interface IWsdl2CodeEvents
{
    void Wsdl2CodeStartedRequest();

    void Wsdl2CodeEndedRequest();

    void Wsdl2CodeFinished(String methodName, Object Data);

    void Wsdl2CodeFinishedWithException(Exception Ex);

}

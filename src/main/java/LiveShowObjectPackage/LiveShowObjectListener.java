package LiveShowObjectPackage;

/** ***************************************************************************************
 * Owner of timeline objects (a VIP).<br>
 */
public interface LiveShowObjectListener
{
}

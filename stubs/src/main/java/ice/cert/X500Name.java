// Stand-in for the ICE browser's certificate classes (ice.cert), over the JDK's; not the vendor's code.
package ice.cert;

import java.security.Principal;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/** A distinguished name, e.g. "CN=host, O=org". */
public class X500Name implements Principal
{
    private final String name_;

    public X500Name(String name)
    {
        name_ = name;
    }

    public String getName()
    {
        return name_;
    }

    /** The value of the most specific element of the given type (e.g. "CN"), or null if the name has none. */
    public String getElement(String type) throws InvalidNameException
    {
        List rdns = new LdapName(name_).getRdns();
        for (int i = rdns.size() - 1; i >= 0; i--) {
            Rdn rdn = (Rdn) rdns.get(i);
            if (rdn.getType().equalsIgnoreCase(type))
                return rdn.getValue().toString();
        }
        return null;
    }
}

/*
 * Stand-in for an application server's JNDI naming service, not a product: a flat in-memory
 * namespace shared by every InitialContext of the JVM. Name it with the standard property
 * java.naming.factory.initial=u2stub.MemoryContextFactory. bind keeps a Referenceable's
 * Reference; lookup rebuilds the object through the Reference's factory.
 */
package u2stub;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Referenceable;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

public class MemoryContextFactory implements InitialContextFactory {
    /**
     * Bindings live in one static map shared by every context for the life of the JVM. Names are
     * plain map keys and are never parsed, unlike Context, whose String methods take composite
     * names.
     */
    private static final Map<String, Object> BINDINGS = new ConcurrentHashMap<String, Object>();

    public Context getInitialContext(Hashtable<?, ?> environment) {
        return new MemoryContext(environment);
    }

    private static class MemoryContext implements Context {
        private final Hashtable<Object, Object> environment = new Hashtable<Object, Object>();

        MemoryContext(Hashtable<?, ?> environment) {
            if (environment != null)
                this.environment.putAll(environment);
        }

        private static Object stored(Object obj) throws NamingException {
            return obj instanceof Referenceable ? ((Referenceable) obj).getReference() : obj;
        }

        public Object lookup(String name) throws NamingException {
            Object stored = BINDINGS.get(name);
            if (stored == null)
                throw new NameNotFoundException(name);
            try {
                return NamingManager.getObjectInstance(stored, null, this, environment);
            } catch (NamingException e) {
                throw e;
            } catch (Exception e) {
                NamingException failure = new NamingException("cannot rebuild " + name);
                failure.setRootCause(e);
                throw failure;
            }
        }

        public void bind(String name, Object obj) throws NamingException {
            if (BINDINGS.putIfAbsent(name, stored(obj)) != null)
                throw new NameAlreadyBoundException(name);
        }

        public void rebind(String name, Object obj) throws NamingException {
            BINDINGS.put(name, stored(obj));
        }

        /**
         * unbind, the Name-based lookup and bind methods, and the listing methods all throw
         * OperationNotSupportedException here. The Context interface defines them to remove, look
         * up or list bindings.
         */
        public void unbind(String name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public Object lookup(Name name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public void bind(Name name, Object obj) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public void rebind(Name name, Object obj) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public void unbind(Name name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        /**
         * This throws here, whereas Context returns the environment in effect. The environment
         * copied in the constructor is used only when lookup passes it to NamingManager.
         */
        public Hashtable<?, ?> getEnvironment() throws NamingException {
            throw new OperationNotSupportedException();
        }

        public Object addToEnvironment(String propName, Object propVal) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public Object removeFromEnvironment(String propName) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public void close() {
        }

        public String getNameInNamespace() {
            return "";
        }

        public void rename(Name oldName, Name newName) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public void rename(String oldName, String newName) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public NamingEnumeration list(Name name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public NamingEnumeration list(String name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public NamingEnumeration listBindings(Name name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public NamingEnumeration listBindings(String name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public void destroySubcontext(Name name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public void destroySubcontext(String name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public Context createSubcontext(Name name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public Context createSubcontext(String name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public Object lookupLink(Name name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public Object lookupLink(String name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public NameParser getNameParser(Name name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public NameParser getNameParser(String name) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public Name composeName(Name name, Name prefix) throws NamingException {
            throw new OperationNotSupportedException();
        }

        public String composeName(String name, String prefix) throws NamingException {
            throw new OperationNotSupportedException();
        }
    }
}

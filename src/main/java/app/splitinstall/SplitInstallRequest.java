/*
 * Captures module names and languages from a Builder. The constructor copies both builder lists,
 * so changes made to the builder after build() do not alter a request that was already built.
 */
package app.splitinstall;

import java.util.ArrayList;
import java.util.List;

public class SplitInstallRequest {
    private final List moduleNames; // list of module names
    private final List languages; // list of languages

    SplitInstallRequest(Builder builder) {
        moduleNames = new ArrayList(Builder.getModuleNames(builder));
        languages = new ArrayList(Builder.getLanguages(builder));
    }

    public static class Builder {
        /**
         * Order and duplicates are kept, because addModuleName does no checking; adding a name
         * twice lists it twice.
         */
        private final List moduleNames = new ArrayList();
        private final List languages = new ArrayList();

        Builder() {
        }

        static List getLanguages(Builder builder) {
            return builder.languages;
        }

        static List getModuleNames(Builder builder) {
            return builder.moduleNames;
        }

        /**
         * Returns this, so calls can be chained before build().
         */
        public Builder addModuleName(String moduleName) {
            this.moduleNames.add(moduleName);
            return this;
        }

        public SplitInstallRequest build() {
            return new SplitInstallRequest(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns the request's own list rather than a copy, so anyone holding the request sees any
     * change made through it.
     */
    public List getLanguages() {
        return languages;
    }

    public List getModuleNames() {
        return moduleNames;
    }

    @Override
    public String toString() {
        return String.format("SplitInstallRequest{modulesNames=%s,languages=%s}", moduleNames, languages);
    }
}

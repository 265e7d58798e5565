// Stand-in for the platform annotation atg.nucleus.annotation.Service: names a component's required properties.
package atg.nucleus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
  String[] requiredProperties() default {};
}

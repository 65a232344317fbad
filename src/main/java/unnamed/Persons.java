package unnamed;

/**
 * BeanUtils示例中使用的JavaBean
 */
public class Persons {

}

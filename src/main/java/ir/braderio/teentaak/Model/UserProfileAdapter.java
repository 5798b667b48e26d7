/*
 * Maps UserProfile2 objects to rows of `userProfile_Table` for DBFlow. It supplies the CREATE,
 * INSERT and UPDATE SQL, fills each statement's placeholders from the model's getters, reads a
 * cursor row back into a model, and builds the id condition used for existence checks. Placeholder
 * positions in the binding methods must match the column order in the SQL strings. Adding a column
 * therefore means changing the property list, the SQL, every binding method and the cursor reader
 * together.
 */
package ir.braderio.teentaak.Model;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import g.f.a.a.e.e.m_2;
import g.f.a.a.e.e.o_2;
import g.f.a.a.e.e.u.a;
import g.f.a.a.e.e.u.b;

/**
 * DBFlow adapter that maps {@link UserProfile2} to the `userProfile_Table` table.
 */
public final class UserProfileAdapter extends ModelAdapter<UserProfile2> {

  /**
   * Each property's name argument is the column name used in the SQL below, so renaming one means
   * changing the CREATE statement to match.
   */
  public static final b<Integer> idProperty = new b<>((Class<?>)UserProfile2.class, "id");

  public static final b<String> nameProperty = new b<>((Class<?>)UserProfile2.class, "name");

  public static final b<String> familyProperty = new b<>((Class<?>)UserProfile2.class, "family");

  public static final b<String> mobileProperty = new b<>((Class<?>)UserProfile2.class, "mobile");

  public static final b<Integer> statusProperty = new b<>((Class<?>)UserProfile2.class, "status");

  public static final b<Integer> genderIdProperty = new b<>((Class<?>)UserProfile2.class, "genderId");

  public static final b<String> genderProperty = new b<>((Class<?>)UserProfile2.class, "gender");

  public static final b<String> provinceProperty = new b<>((Class<?>)UserProfile2.class, "province");

  public static final b<String> provinceIdProperty = new b<>((Class<?>)UserProfile2.class, "provinceId");

  public static final b<String> picProperty = new b<>((Class<?>)UserProfile2.class, "pic");

  public static final b<String> phoneProperty = new b<>((Class<?>)UserProfile2.class, "phone");

  public static final b<Integer> ageProperty = new b<>((Class<?>)UserProfile2.class, "age");

  public static final b<String> gradeProperty = new b<>((Class<?>)UserProfile2.class, "grade");

  public static final b<Integer> gradeIdProperty = new b<>((Class<?>)UserProfile2.class, "gradeId");

  public static final b<String> birthdayProperty = new b<>((Class<?>)UserProfile2.class, "birthday");

  public static final b<String> tokenProperty = new b<>((Class<?>)UserProfile2.class, "token");

  public static final b<String> refreshTokenProperty = new b<>((Class<?>)UserProfile2.class, "refresh_token");

  public static final b<String> serviceIdProperty = new b<>((Class<?>)UserProfile2.class, "service_id");

  public static final b<Integer> stepsProperty = new b<>((Class<?>)UserProfile2.class, "steps");

  public static final b<Integer> userPointProperty = new b<>((Class<?>)UserProfile2.class, "userPoint");

  /**
   * Lists all twenty properties in the same order as the columns of the CREATE statement, with id
   * first.
   */
  public static final a[] ALL_COLUMN_PROPERTIES = new a[]{idProperty, nameProperty, familyProperty, mobileProperty, statusProperty, genderIdProperty, genderProperty, provinceProperty, provinceIdProperty, picProperty, phoneProperty, ageProperty, gradeProperty, gradeIdProperty, birthdayProperty, tokenProperty, refreshTokenProperty, serviceIdProperty, stepsProperty, userPointProperty};

  public UserProfileAdapter(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  // Binds every column except the auto-incremented id, starting after the given offset.
  @Override
  public final void c(DatabaseStatement statement, UserProfile2 model, int start) {
    // Position 1 + start is name. With start 0, this lines up with the nineteen placeholders of
    // the INSERT from A(), which leaves out id so the table assigns it.
    statement.c(1 + start, model.getName());
    statement.c(2 + start, model.getFamily());
    statement.c(3 + start, model.getMobile());
    statement.d(4 + start, model.getStatus());
    statement.d(5 + start, model.getGenderId());
    statement.c(6 + start, model.getGender());
    statement.c(7 + start, model.getProvince());
    statement.c(8 + start, model.getProvinceId());
    statement.c(9 + start, model.getPic());
    statement.c(10 + start, model.getPhone());
    statement.d(11 + start, model.getAge());
    statement.c(12 + start, model.getGrade());
    statement.d(13 + start, model.getGradeId());
    statement.c(14 + start, model.getBirthday());
    statement.c(15 + start, model.getToken());
    statement.c(16 + start, model.getRefreshToken());
    statement.c(17 + start, model.getServiceId());
    statement.d(18 + start, model.getSteps());
    // userPoint comes last, at 19 + start. With start 1 from r(), it lands on placeholder 20.
    statement.j(19 + start, model.getUserPoint());
  }

  @Override
  public final void r(DatabaseStatement statement, UserProfile2 model) {
    // Puts the id at position 1 and shifts every other column by one, matching the twenty
    // placeholders of the INSERT from w() that names id explicitly.
    statement.j(1, model.getId());
    c(statement, model, 1);
  }

  // Binds all columns for the UPDATE, then the id once more for its WHERE clause.
  @Override
  public final void b(DatabaseStatement statement, UserProfile2 model) {
    // Position 1 is the SET `id`=? placeholder of E(), so name starts at 2.
    statement.j(1, model.getId());
    statement.c(1 + 1, model.getName());
    statement.c(2 + 1, model.getFamily());
    statement.c(3 + 1, model.getMobile());
    statement.d(4 + 1, model.getStatus());
    statement.d(5 + 1, model.getGenderId());
    statement.c(6 + 1, model.getGender());
    statement.c(7 + 1, model.getProvince());
    statement.c(8 + 1, model.getProvinceId());
    statement.c(9 + 1, model.getPic());
    statement.c(10 + 1, model.getPhone());
    statement.d(11 + 1, model.getAge());
    statement.c(12 + 1, model.getGrade());
    statement.d(13 + 1, model.getGradeId());
    statement.c(14 + 1, model.getBirthday());
    statement.c(15 + 1, model.getToken());
    statement.c(16 + 1, model.getRefreshToken());
    statement.c(17 + 1, model.getServiceId());
    statement.d(18 + 1, model.getSteps());
    statement.j(19 + 1, model.getUserPoint());
    // Position 21 is the WHERE `id`=? placeholder, so the row changed is the one whose id equals
    // the model's current id.
    statement.j(20 + 1, model.getId());
  }

  @Override
  public final boolean f(UserProfile2 model, DatabaseWrapper wrapper) {
    // An id of 0 or less short-circuits to false without querying. Otherwise the answer comes from
    // a query over the condition that j builds from this model's id.
    return model.getId() > 0 && o_2.c().a(UserProfile2.class).r(j(model)).d(wrapper);
  }

  @Override
  public final Number u(UserProfile2 model) {
    // Gives the model's id as its key value.
    return model.getId();
  }

  @Override
  public final m_2 j(UserProfile2 model) {
    // Holds a single condition on the id column, taken from the model's current id.
    m_2 conditions = m_2.x();
    conditions.v(idProperty.a(model.getId()));
    return conditions;
  }

  @Override
  public final void m(FlowCursor cursor,UserProfile2 model) {
    // Columns are looked up by the names used in the CREATE statement.
    model.setId(cursor.i("id"));
    model.setName(cursor.N("name"));
    model.setFamily(cursor.N("family"));
    model.setMobile(cursor.N("mobile"));
    // The integer columns status, genderId, age, gradeId and steps are read with a second null
    // argument, unlike id and userPoint.
    model.setStatus(cursor.A("status", null));
    model.setGenderId(cursor.A("genderId", null));
    model.setGender(cursor.N("gender"));
    model.setProvince(cursor.N("province"));
    model.setProvinceId(cursor.N("provinceId"));
    model.setPic(cursor.N("pic"));
    model.setPhone(cursor.N("phone"));
    model.setAge(cursor.A("age", null));
    model.setGrade(cursor.N("grade"));
    model.setGradeId(cursor.A("gradeId", null));
    model.setBirthday(cursor.N("birthday"));
    model.setToken(cursor.N("token"));
    model.setRefreshToken(cursor.N("refresh_token"));
    model.setServiceId(cursor.N("service_id"));
    model.setSteps(cursor.A("steps", null));
    model.setUserPoint(cursor.i("userPoint"));
  }

  @Override
  public final UserProfile2 p() {
    return new UserProfile2();
  }

  @Override
  public final void J(UserProfile2 model, Number id) {
    // Stores an externally supplied key as an int through intValue, so a value outside the int
    // range would not survive unchanged.
    model.setId(id.intValue());
  }

  @Override
  public final Class<UserProfile2> h() {
    return UserProfile2.class;
  }

  @Override
  public final g.f.a.a.e.h.b<UserProfile2> s() {
    return new g.f.a.a.e.h.a<>();
  }

  @Override
  public final String A() {
    // Nineteen placeholders with id left out, matching c() at start 0, so the AUTOINCREMENT column
    // supplies the key.
    return "INSERT INTO `userProfile_Table`(`name`,`family`,`mobile`,`status`,`genderId`,`gender`,`province`,`provinceId`,`pic`,`phone`,`age`,`grade`,`gradeId`,`birthday`,`token`,`refresh_token`,`service_id`,`steps`,`userPoint`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String E() {
    // Twenty-one placeholders, twenty SET values followed by the WHERE id, which is the layout b()
    // fills.
    return "UPDATE `userProfile_Table` SET `id`=?,`name`=?,`family`=?,`mobile`=?,`status`=?,`genderId`=?,`gender`=?,`province`=?,`provinceId`=?,`pic`=?,`phone`=?,`age`=?,`grade`=?,`gradeId`=?,`birthday`=?,`token`=?,`refresh_token`=?,`service_id`=?,`steps`=?,`userPoint`=? WHERE `id`=?";
  }

  @Override
  public final String a() {
    return "`userProfile_Table`";
  }

  @Override
  public final String w() {
    // Twenty placeholders including id, which is the layout r() fills.
    return "INSERT INTO `userProfile_Table`(`id`,`name`,`family`,`mobile`,`status`,`genderId`,`gender`,`province`,`provinceId`,`pic`,`phone`,`age`,`grade`,`gradeId`,`birthday`,`token`,`refresh_token`,`service_id`,`steps`,`userPoint`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String x() {
    // id is the only key, and its AUTOINCREMENT is what lets the insert from A() leave it out.
    return "CREATE TABLE IF NOT EXISTS `userProfile_Table`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `family` TEXT, `mobile` TEXT, `status` INTEGER, `genderId` INTEGER, `gender` TEXT, `province` TEXT, `provinceId` TEXT, `pic` TEXT, `phone` TEXT, `age` INTEGER, `grade` TEXT, `gradeId` INTEGER, `birthday` TEXT, `token` TEXT, `refresh_token` TEXT, `service_id` TEXT, `steps` INTEGER, `userPoint` INTEGER)";
  }
}

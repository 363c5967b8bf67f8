package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class of the app's screens; AppCompat gives them setSupportActionBar and
 * getSupportActionBar.
 */
public class BaseActivity extends AppCompatActivity {
}
